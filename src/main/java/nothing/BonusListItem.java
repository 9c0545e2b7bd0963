package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

final class BonusListItem extends Command2 {
    private final Creature header;
    private final Player badge;
    private final RoomInfo counter;

    BonusListItem(String text, Action listener, Creature header, Player badge, RoomInfo counter) {
        super(text, listener);
        this.header = header;
        this.badge = badge;
        this.counter = counter;
    }

    public final void paint(Graphics graphics, int x, int y) {
        this.header.paintItems(graphics, Hud.panelWidth / 2, 37 * Screen.scale, false);
        if (this.badge != null) {
            this.badge.paintWithHealth(graphics, Hud.panelWidth / 2 + 15 * Screen.scale, 37 * Screen.scale, this.header.spawnX);
        }

        int rowY = 40 * Dimensions.scale;
        int rowStep = 15 * Dimensions.scale;

        MainGame.font.drawString(graphics, new StringBuffer(String.valueOf(Strings.nameLabel)).append(((Actor) this.header).name).toString(), 0, rowY, 0);
        Font font;
        Graphics g;

        // The player's own row shows the global bonus; other creatures show level plus an optional
        // progress percentage.
        if (((Actor) this.header).id == ((Actor) GameMidlet.player).id) {
            if (GameMidlet.playerBonus.flatBonus > 0 || GameMidlet.playerBonus.percentBonus > 0) {
                font = MainGame.font;
                g = graphics;
                rowY += rowStep;
                font.drawString(g, new StringBuffer(String.valueOf(Strings.bonusLabels[0])).append(GameMidlet.playerBonus.flatBonus).append(" + ").append(GameMidlet.playerBonus.percentBonus).append("%").toString(), 0, rowY, 0);
            }
        } else if (this.header.level > 0 || this.header.progress > 0) {
            font = MainGame.font;
            g = graphics;
            rowY += rowStep;
            font.drawString(g, new StringBuffer(String.valueOf(Strings.bonusLabels[0])).append(this.header.level).append(" + ").append(this.header.progress > 0 ? new StringBuffer(String.valueOf(this.header.progress)).append("%").toString() : "").toString(), 0, rowY, 0);
        }


        if (this.header.kind > 0 || this.header.group > 0) {
            Font font2 = MainGame.font;
            Graphics g2 = graphics;
            rowY += rowStep;
            font2.drawString(g2, new StringBuffer(String.valueOf(Strings.bonusLabels[1])).append(this.header.kind).append(" + ").append(this.header.group > 0 ? new StringBuffer(String.valueOf(this.header.group)).append("%").toString() : "").toString(), 0, rowY, 0);
        }

        int scrollOffset = 0;
        // Text wider than 125 scaled units scrolls inside a 100 unit window; a negative offset is
        // drawn as 0.
        if (this.counter.maxValue > 125 * Screen.scale) {
            this.counter.tick(100 * Screen.scale);
            if (this.counter.value >= 0) {
                scrollOffset = this.counter.value;
            }
        }

        MainGame.font.drawString(graphics, this.counter.label, 0 - scrollOffset, rowY += rowStep, 0);
        // A value of -1 in stats[1] hides the status line.
        if (this.header.stats[1] != -1) {
            MainGame.font.drawString(graphics, WorldMapScreen.getStatusText(), 0, rowY + rowStep, 0);
        }

    }
}
