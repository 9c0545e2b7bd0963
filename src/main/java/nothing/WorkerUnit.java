/*
 * Worker tied to one lane of TownScreen.slotItems. With a job and items in its lane, chooseAction
 * sends it to a random item, and refreshIdle picks up an item within two units and reports it
 * through TownScreen.useCargoItem. Without a job it heads for the WorkerUnit whose id is leaderId;
 * the leader itself stops. updateStatus drops the job when the lane is empty and turns wantsWork
 * into a job otherwise.
 */
package nothing;

/**
 * Worker that either fetches items in its lane or follows the worker whose id equals leaderId.
 */
public class WorkerUnit extends Worker
{
  /**
   * A worker whose id equals this value is the leader.
   */
  public int leaderId = 0;
  public byte lane;
  /**
   * Has no body in this class.
   */
  public void moveTo(Point picked) { }

  public WorkerUnit(int index, byte typeId)
  {
    super(0, index, typeId);
  }

  public void update()
  {
    super.update();
  }

  public final void advance()
  {
    super.advance();
    // An idle leader's timer is capped at 150.
    if ((!this.hasJob) && (this.id == this.leaderId) && (this.timer > 150))
      this.timer = 150;
  }

  public Particle nextItem()
  {
    // The caller checks that the lane is not empty before calling this.
    return (Particle)TownScreen.slotItems[this.lane].elementAt(MathUtil.random(TownScreen.slotItems[this.lane].size()));
  }

  public final void chooseAction()
  {
    if ((!this.hasJob) && (this.leaderId == this.id))
    {
      stop();
      return;
    }
    Point goal = new Point();
    if ((this.hasJob) && (TownScreen.slotItems[this.lane].size() > 0))
    {
      BaseSprite item = nextItem();
      if (item != null)
      {
        goal.x = item.x;
        goal.y = item.y;
        // State 2 with the item's position as target.
        state = 2;
        target = goal;
      }
      else
      {
        stop();
        return;
      }
    }
    else
    {
      // Head towards the worker this one follows
      int size = TownScreen.workers.size();
      // The goal stays a new Point if no WorkerUnit has the leader's id.
      for (int i = 0; i < size; i++)
      {
        Worker other = (Worker)TownScreen.workers.elementAt(i);
        if (((other instanceof WorkerUnit)) && (other.id == this.leaderId))
        {
          goal = new Point(other.x, other.y);
          break;
        }
      }
      // A follower moves only in lane 1 or when its position is blocked; otherwise it stops.
      if ((this.lane == 1) || (Layout.isBlocked(this.x, this.y)))
      {
        moveTo(goal);
      }
      else
        stop();
      return;
    }
  }

  public final void refreshIdle()
  {
    int size = TownScreen.slotItems[this.lane].size();
    if ((this.wantsWork) && (this.hasJob) && (size > 0))
    {
      // Pick up an item lying within two cells
      for (int i = 0; i < size; i++)
      {
        Particle item = (Particle)TownScreen.slotItems[this.lane].elementAt(i);
        // Both axes must be within two units.
        if ((MathUtil.abs(item.x - this.x) > 2) || (MathUtil.abs(item.y - this.y) > 2))
          continue;
        // Removed from the lane and from Layout.particles, so no worker can pick it again.
        TownScreen.slotItems[this.lane].removeElement(item);
        Layout.particles.removeElement(item);
        this.wantsWork = false;
        this.hasJob = false;
        this.state = 1;
        TownScreen.useCargoItem(item.itemId, this.id);
        // At most one item is picked up per call.
        break;
      }
    }
    super.refreshIdle();
    // Followers get a random reduction scaled by lane; in lane 0 and for the leader speedPercent is
    // always 100.
    this.speedPercent = (100 - (this.leaderId != this.id ? MathUtil.random(70) * this.lane : 0));
  }

  public final void updateStatus()
  {
    // An empty lane drops the job, even with wantsWork set.
    if (TownScreen.slotItems[this.lane].size() == 0)
    {
      this.hasJob = false;
      return;
    }
    if ((this.wantsWork) && (!this.hasJob))
    {
      this.hasJob = true;
      return;
    }
  }
}
