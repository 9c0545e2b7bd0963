package nothing;

public class Effects {
}
