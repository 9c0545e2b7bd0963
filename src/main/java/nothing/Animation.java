package nothing;

public class Animation {
}
