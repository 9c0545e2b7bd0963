package nothing;

public class TransferAction {
}
