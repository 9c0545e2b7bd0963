/*
 * Draws a creature's detail card as a list entry: its items and optional pet at the panel centre,
 * then stacked text rows for the name, two bonus lines, a scrolling label and an optional status
 * line. Rows start at 40 and step by 15, both scaled, and each optional row advances the position
 * only when it is drawn.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

final class BonusListItem extends Command2 {
    private final Creature creature;
    private final Player pet;
    private final RoomInfo valueTicker;

    BonusListItem(String text, Action listener, Creature creature, Player pet, RoomInfo valueTicker) {
        super(text, listener);
        this.creature = creature;
        this.pet = pet;
        this.valueTicker = valueTicker;
    }

    public final void paint(Graphics graphics, int x, int y) {
        this.creature.paintItems(graphics, Hud.panelWidth / 2, 37 * Screen.scale, false);
        if (this.pet != null) {
            this.pet.paintWithHealth(graphics, Hud.panelWidth / 2 + 15 * Screen.scale, 37 * Screen.scale, this.creature.petHealth);
        }

        int rowY = 40 * Dimensions.scale;
        int rowStep = 15 * Dimensions.scale;

        MainGame.font.drawString(graphics, new StringBuffer(String.valueOf(Strings.nameLabel)).append(this.creature.name).toString(), 0, rowY, 0);

        // The local player's bonus comes from GameMidlet.playerBonus; any other creature uses its
        // level and progress, and the percent part is appended only when progress is positive.
        if (this.creature.id == GameMidlet.player.id) {
            if (GameMidlet.playerBonus.flatBonus > 0 || GameMidlet.playerBonus.percentBonus > 0) {
                rowY += rowStep;
                MainGame.font.drawString(graphics, new StringBuffer(String.valueOf(Strings.bonusLabels[0])).append(GameMidlet.playerBonus.flatBonus).append(" + ").append(GameMidlet.playerBonus.percentBonus).append("%").toString(), 0, rowY, 0);
            }
        } else if (this.creature.level > 0 || this.creature.progress > 0) {
            rowY += rowStep;
            MainGame.font.drawString(graphics, new StringBuffer(String.valueOf(Strings.bonusLabels[0])).append(this.creature.level).append(" + ").append(this.creature.progress > 0 ? new StringBuffer(String.valueOf(this.creature.progress)).append("%").toString() : "").toString(), 0, rowY, 0);
        }


        if (this.creature.kind > 0 || this.creature.group > 0) {
            rowY += rowStep;
            MainGame.font.drawString(graphics, new StringBuffer(String.valueOf(Strings.bonusLabels[1])).append(this.creature.kind).append(" + ").append(this.creature.group > 0 ? new StringBuffer(String.valueOf(this.creature.group)).append("%").toString() : "").toString(), 0, rowY, 0);
        }

        int scrollOffset = 0;
        // The label scrolls only when the ticker's maxValue exceeds 125 scaled units; a negative
        // ticker value leaves it unshifted.
        if (this.valueTicker.maxValue > 125 * Screen.scale) {
            this.valueTicker.tick(100 * Screen.scale);
            if (this.valueTicker.value >= 0) {
                scrollOffset = this.valueTicker.value;
            }
        }

        // With scale 1 and both bonus rows shown, the name sits at 40, the bonus rows at 55 and
        // 70, this label at 85 and the status line at 100.
        MainGame.font.drawString(graphics, this.valueTicker.label, 0 - scrollOffset, rowY += rowStep, 0);
        // The status row is drawn one step below the label without advancing rowY.
        if (this.creature.stats[1] != -1) {
            MainGame.font.drawString(graphics, WorldMapScreen.getStatusText(), 0, rowY + rowStep, 0);
        }

    }
}
