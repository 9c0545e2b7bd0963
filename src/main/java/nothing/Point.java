package nothing;

public class Point {
}
