package nothing;

public class ImageBundle {
}
