package nothing;

public class Client {
}
