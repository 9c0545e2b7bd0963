package nothing;

public class RoomManager {
}
