package nothing;

public class Network {
}
