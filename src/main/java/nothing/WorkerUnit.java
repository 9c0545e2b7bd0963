package nothing;

/**
 * Worker that either fetches items in its lane or follows the worker whose id equals targetId.
 */
public class WorkerUnit extends Worker
{
  public int targetId = 0;
  public byte lane;
  public void moveTo(Point picked) { }

  public WorkerUnit(int paramInt1, byte paramInt2)
  {
    super(0, paramInt1, paramInt2);
  }

  public void update()
  {
    super.update();
  }

  public final void advance()
  {
    super.advance();
    // An idle leader has its timer capped at 150.
    if ((!this.hasJob) && (this.id == this.targetId) && (this.timer > 150))
      this.timer = 150;
  }

  public Particle nextItem()
  {
    // Picks a random item from this lane's list; the list must not be empty.
    Particle e = (Particle)TownScreen.slotItems[this.lane].elementAt(MathUtil.random(TownScreen.slotItems[this.lane].size()));
    return e;
  }

  public final void chooseAction()
  {
    // The leader, when without a job, stays still.
    if ((!this.hasJob) && (this.targetId == this.id))
    {
      stop();
      return;
    }
    Point localObject1 = new Point();
    if ((this.hasJob) && (TownScreen.slotItems[this.lane].size() > 0))
    {
      BaseSprite item = nextItem();
      if (item != null)
      {
        localObject1.x = item.x;
        localObject1.y = item.y;
        state = 2;
        target = localObject1;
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
      for (int i = 0; i < size; i++)
      {
        Worker ent = (Worker)TownScreen.workers.elementAt(i);
        if (((ent instanceof WorkerUnit)) && (ent.id == this.targetId))
        {
          localObject1 = new Point(ent.x, ent.y);
          break;
        }
      }
      WorkerUnit worker = this;
      // Followers move only in lane 1 or when standing on a blocked cell; otherwise they stop.
      if ((worker.lane == 1) || (Layout.isBlocked(worker.x, worker.y)))
      {
        moveTo(localObject1);
      }
      else
        stop();
      return;
    }
  }

  public final void refreshIdle()
  {
    int size = TownScreen.slotItems[this.lane].size();
    // Only a worker that wants work and has a job may pick up an item.
    if ((this.wantsWork) && (this.hasJob) && (size > 0))
    {
      // Pick up an item lying within two cells
      for (int i = 0; i < size; i++)
      {
        Particle e = (Particle)TownScreen.slotItems[this.lane].elementAt(i);
        // Items more than two units away on either axis are skipped.
        if ((MathUtil.abs(e.x - this.x) > 2) || (MathUtil.abs(e.y - this.y) > 2))
          continue;
        // The item leaves both the lane list and the particle list before delivery.
        TownScreen.slotItems[this.lane].removeElement(e);
        Layout.particles.removeElement(e);
        this.wantsWork = false;
        this.hasJob = false;
        this.state = 1;
        TownScreen.useCargoItem(e.itemId, this.id);
        break;
      }
    }
    super.refreshIdle();
    // Followers get a random reduction scaled by lane; in lane 0 and for the leader progress is
    // always 100.
    this.progress = (100 - (this.targetId != this.id ? MathUtil.random(70) * this.lane : 0));
  }

  public final void updateStatus()
  {
    // An empty lane cancels the job.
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
