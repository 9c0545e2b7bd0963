/*
 * Draws a board of 9 columns by 10 rows backed by a Grid and turns input into moves on it. layout
 * sizes the cells from the screen, paintBorder draws the frame and lines, and paint draws pieces,
 * markers and the cursor. Key or pointer input reaches selectCell through handleInput, and a move
 * from elsewhere arrives through applyMove. Both set selectedMove and hasSelection, after which
 * paint draws the moving piece over the knownCells snapshot. state is 0 after construction, 1
 * after applyMove, 2 while the snapshot is shown and 3 once isFinished reports an end.
 */
package nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.MainGame;

public final class BoardView {
    public static boolean flipped = false; // When true, cells are drawn mirrored.
    /**
     * Static like flipped. When it is set together with hasSelection, paint slides the moving
     * piece toward its target instead of drawing it still.
     */
    public static boolean animating;
    /**
     * Set by isFinished when there is no legal move or the repetition score is below -9800; the
     * constructor resets it.
     */
    public static boolean gameOver;

    /**
     * Phase of the board: 0 from the constructor, 1 from applyMove, 2 from showSolution and 3 from
     * isFinished. In state 2 paint shows knownCells and handleInput does not select cells.
     */
    public  volatile int           state;
    private         Grid         grid;
    private         Image cursorImage;
    /**
     * Bounce counter for the cursor marker, kept in 0..5 by drawMarker.
     */
    private         short            animFrame;

    /**
     * -999 when no move is pending. selectCell sets 2 for a plain move, 4 for a capture and 6 when
     * grid.isInCheck() holds after the move.
     */
    private        int           moveState;
    /**
     * While true, handleInput ignores all input and paint draws the selected move instead of the
     * normal board.
     */
    private         boolean       hasSelection;
    /**
     * Added to the y of every piece, cursor and marker drawn on a cell.
     */
    private         int           iconOffsetY = 7;
    /**
     * Frame size set by layout: eight cell spans plus 8 pixels wide, nine cell spans plus 8 pixels
     * high.
     */
    private         int           boardWidth;
    /**
     * Cursor column 0..8 and, below, row 0..9; both wrap in handleInput.
     */
    private         int cursorX;
    private         int cursorY;
    private         int           boardHeight;
    /**
     * Top-left of the 9 by 10 cell area, centred in the screen width and in the area above the
     * HUD.
     */
    private         int boardX;
    private         int boardY;
    /**
     * Frame origin, half a cell in from boardX and boardY, so the grid lines run through the cell
     * centres.
     */
    private         int frameX;
    private         int frameY;
    private         int           animX;  //Current drawing position of the moving piece.
    private         int animY;
    /**
     * Source cell picked by the player. 0 means none, since selectCell only tries a move when this
     * is above 0.
     */
    private         int markedCell;
    /**
     * Packed from/to move being shown; a value of 0 or less draws no move markers.
     */
    private         int selectedMove;
    private         int cellSize;
    private         int          screenWidth;
    private        int         areaHeight;
    /**
     * Length in pixels of each stroke drawn by drawCornerMarks.
     */
    private        int          markerSize;
    /**
     * Pixels taken off the frame size in paintBorder: 2 in the larger layout, 0 otherwise.
     */
    private        int           insetTrim = 0;
    /**
     * 256-entry copy of grid.cells, taken before a move in selectCell or by showSolution, and
     * indexed like grid.cells.
     */
    private         byte[]           knownCells;
    /**
     * Either 1 or 3; 3 makes the piece and highlight lookups use the next sprite id.
     */
    private        int           layoutMode = 0;
    /**
     * Width of the piece sprite strip, also used as the height of each square frame.
     */
    private        int            iconWidth = 0;
    /**
     * Source and destination of the last attempt in selectCell, or null once an attempt fails.
     */
    public        byte[] lastCells = null ;

    public BoardView() {
        // -999 marks that no move is pending.
        moveState  			  = -999;
        hasSelection  		  = false;
        animating  		      = false;
        flipped               =   false;
        gameOver              =   false;
        // -1 tells paint that the next slide has not started, so it will begin at the source
        // corner.
        animY = animX = -1;
        cursorX   = 0;
        // The cursor starts in the bottom row.
        cursorY   = 9;

        // Sized for the 256 cell indices copied from grid.cells.
        knownCells = new byte[256];
        animFrame = 0;
        grid = new Grid();
        state = 0;
        grid.load(Grid.layouts[0]);
        //Load the cursor image.
        ImageBundle.init(CommandType.boardBundle);
        cursorImage = ImageBundle.loadImage("p");
        // The bundle is released only after the cursor image has been taken from it.
        ImageBundle.releaseCurrent();
        // layout reads the MainGame screen sizes, so those must already hold the real sizes here.
        layout();
    }

    public final void layout() {
        screenWidth = MainGame.screenWidth;
        areaHeight = MainGame.viewHeight - MainGame.hudHeight;
        cellSize = Math.min(screenWidth / 9, areaHeight / 10); // Largest cell that fits 9 columns and 10 rows.

        // Example at scale 1 with a 240 by 280 area: min(240 / 9, 280 / 10) = min(26, 28) = 26.
        // This reaches the cap and gives layoutMode 1, 6-pixel markers and a 2-pixel trim. Smaller
        // fits get mode 3 and 4-pixel markers.
        if (cellSize >= 26* Dimensions.scale) {
            this.layoutMode = 1;
            cellSize      = 26* Dimensions.scale;      // Cells are capped at 26 pixels per scale unit.
            markerSize    =   6;
            insetTrim   = 2;			//Inset Trim ( used for height and width )
        } else {
            markerSize    =   4;
            layoutMode = 3;
            if (Dimensions.scale == 1) {
                // At scale 1 the smaller layout always uses 13-pixel cells, whatever the fit
                // computed.
                cellSize = 13;
            }
            insetTrim   = 0;
        }

        // Scale 2 always uses the mode 1 sprites, even when the smaller markers were chosen.
        if(Dimensions.scale == 2) {
            layoutMode = 1;
        }
        // Eight cell spans separate the nine column lines; with cellSize 26 the frame is 216 by
        // 242 pixels.
        boardWidth    = (cellSize << 3) + 8;
        boardHeight   = cellSize * 9  + 8;
        int mainBoardWidth  =  cellSize * 9;
        int mainBoardHeight =  cellSize * 10;
        // Centres the 9 by 10 cell area: a 240-pixel screen with 26-pixel cells gives boardX =
        // (240 - 234) / 2 = 3.
        boardX        = ((screenWidth - mainBoardWidth) / 2);
        boardY        = (areaHeight - mainBoardHeight) / 2;
        // With boardX 3 and cellSize 26, frameX is 3 + 13 - 3 = 13. paintBorder adds 3 more, which
        // puts the first line at 16, the centre of column 0.
        frameX = boardX + (cellSize / 2) - 3;
        frameY = boardY + (cellSize / 2) + 3;
    }

    /**
     * Calls showSolution only in state 0, when the board side disagrees with the grid's sideToMove
     * (0 while flipped, or any other value while not flipped).
     */
    public final void refresh() {
        if (state == 0 && ((grid.sideToMove == 0) ? flipped : !flipped)) {
            showSolution();
            return;
        }
    }

    // Draws one frame of the piece sprite strip.
    private void drawPiece(Graphics g, int frame, int x, int y, int anchor) {
        // layoutMode 3 draws from the next sprite id after this one.
        final int pieceSpriteId = 883;
        SpriteImage pieceSprite = Effects.get((short)(layoutMode == 3?pieceSpriteId +1:pieceSpriteId));
        // Nothing is drawn while the sprite's state is -1.
        if (pieceSprite.state != -1) {
            // Frames are stacked vertically in one strip, each iconWidth square; with iconWidth
            // 24, frame 3 is read from y 72.
            g.drawRegion(pieceSprite.image, 0, frame * iconWidth, iconWidth, iconWidth, 0, x, y, anchor);
        }
    }

    /**
     * With hasSelection set but not animating, this draws the board from knownCells with the
     * selected piece at its source, then returns. With both set, it advances the sliding piece one
     * step and returns early until the piece arrives. After arrival, or with no selection, it
     * draws the board, the markers and the cursor.
     */
    public final void paint(Graphics g) {
        final int pieceSpriteId = 883;
        SpriteImage pieceSprite = Effects.get((short)(layoutMode == 3?pieceSpriteId +1:pieceSpriteId));
        if (pieceSprite.state != -1) {
            // Refreshed every frame because drawPiece needs it to cut frames from the strip.
            iconWidth = pieceSprite.image.getWidth();
        }
        if (hasSelection) {
            if (!animating) {
                // selectedMove packs a from/to pair, which Grid.fromCell and Grid.toCell unpack.
                // Cells are mirrored only for drawing, never for lookups in knownCells.
                int sourceCell = Grid.fromCell(selectedMove);
                int drawCell = flipped ? Grid.mirrorCell(sourceCell) : sourceCell;
                //Calculate the drawing position from the cell's row/col and cell size.
                int drawX = boardX + (Grid.columnOf(drawCell) - 3) * cellSize + cellSize / 2;
                int drawY = boardY + (Grid.rowOf(drawCell) - 3) * cellSize + cellSize / 2;
                // Cell values 9..15 map to frames 0..6 and values above 16 to frame value - 10, so
                // 20 draws frame 10. Values 1..8 and 16 draw nothing.
                for (int cell = 0; cell < 256; ++cell) {
                    if (Grid.isValidCell(cell) && cell != sourceCell && knownCells[cell] > 0) {
                        if (knownCells[cell] > 8 && knownCells[cell] < 16) {
                            drawPieceAt(knownCells[cell] - 9, cell, g);
                        }
                        if (knownCells[cell] > 16) {
                            drawPieceAt(knownCells[cell] - 10, cell, g);
                        }
                    }
                }
                // The selected piece, skipped in the loop, gets the same mapping and is drawn
                // last, on top.
                int piece = knownCells[sourceCell];
                if (piece > 0) {
                    if (piece > 8 && piece < 16) {
                        piece -= 9;
                    }
                    if (piece > 16) {
                        piece -= 10;
                    }
                }
                // Anchor 3 is HCENTER | VCENTER, so the piece is centred on its cell.
                drawPiece(g, piece, drawX + 1, drawY + 1 + iconOffsetY, 3);
                return;
            }
            int fromCell = Grid.fromCell(selectedMove);
            int toCell = Grid.toCell(selectedMove);
            int fromDrawCell = flipped ? Grid.mirrorCell(fromCell) : fromCell;
            // These are corners, not centres, because the sliding piece is drawn with a top-left
            // anchor.
            int fromX = boardX + (Grid.columnOf(fromDrawCell) - 3) * cellSize;
            int fromY = boardY + (Grid.rowOf(fromDrawCell) - 3) * cellSize;
            int toDrawCell = flipped ? Grid.mirrorCell(toCell) : toCell;
            int toX = boardX + (Grid.columnOf(toDrawCell) - 3) * cellSize;
            int toY = boardY + (Grid.rowOf(toDrawCell) - 3) * cellSize;
            // -1 means the slide has not started, so it begins at the source corner.
            if (animX == -1) {
                animX = fromX;
                animY  = fromY;
            }
            // The value at toCell picks the motion: 9..15 become 0..6, and values above 16 lose
            // 17, so 12 and 20 both give case 3.
            byte pieceValue = grid.cells[toCell];
            if (pieceValue > 8 && pieceValue < 16) {
                pieceValue -= 9;
            }
            if (pieceValue > 16) {
                pieceValue -= 17;
            }
            // A quarter cell per frame. With cellSize 26 a one-cell move goes 6, 12, 18, 24 and is
            // clamped to 26 on the fifth frame.
            int step = cellSize / 4;
            // In these cases each axis moves on its own and is clamped at the target, so a
            // diagonal move advances on both axes.
            switch (pieceValue) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                    if (fromX < toX) {
                        if (animX + step < toX) {
                            animX += step;
                        } else {
                            animX = toX;
                        }
                    } else if (fromX > toX) {
                        if (animX - step > toX) {
                            animX -= step;
                        } else {
                            animX = toX;
                        }
                    }
                    if (fromY < toY) {
                        if (animY + step < toY) {
                            animY += step;
                        } else {
                            animY = toY;
                        }
                    } else if (fromY > toY) {
                        if (animY - step > toY) {
                            animY -= step;
                        } else {
                            animY = toY;
                        }
                    }
                    break;

                // Move twice as fast along the longer axis.
                case 3:
                    // With equal distances the else branch runs, and x becomes the doubled axis.
                    if (Math.abs(toX - fromX) < Math.abs(toY - fromY)) {
                        if (fromX < toX) {
                            if (animX + step < toX) {
                                animX += step;
                            } else {
                                animX = toX;
                            }
                        } else if (fromX > toX) {
                            if (animX - step > toX) {
                                animX -= step;
                            } else {
                                animX = toX;
                            }
                        }
                        if (fromY < toY) {
                            if (animY + step < toY) {
                                animY += (step << 1);
                            } else {
                                animY = toY;
                            }
                        } else if (fromY > toY) {
                            if (animY - step > toY) {
                                animY -= (step << 1);
                            }  else {
                                animY = toY;
                            }
                        }
                        break;
                    } else {
                        if (fromX < toX) {
                            if (animX + step < toX) {
                                animX += (step << 1);
                            } else {
                                animX = toX;
                            }
                        } else if (fromX > toX) {
                            if (animX - step > toX) {
                                animX -= (step << 1);
                            } else {
                                animX = toX;
                            }
                        }
                        if (fromY < toY) {
                            if (animY + step < toY) {
                                animY += step;
                            } else {
                                animY = toY;
                            }
                        } else if (fromY > toY) {
                            if (animY - step > toY) {
                                animY -= step;
                            } else {
                                animY = toY;
                            }
                        }
                    }
                    break;
            }

            //Redraw the other pieces while animating.
            for (int cell = 0; cell < 256; ++cell) {
                // fromCell is left out because the moving piece is drawn separately, above the
                // others.
                if (Grid.isValidCell(cell) && cell != fromCell && knownCells[cell] > 0) {
                    if (knownCells[cell] > 8 && knownCells[cell] < 16) {
                        drawPieceAt(knownCells[cell] - 9, cell, g);
                    }
                    if (knownCells[cell] > 16) {
                        drawPieceAt(knownCells[cell] - 10, cell, g);
                    }
                }
            }

            // The moving piece is looked up at fromCell in the snapshot, with the same
            // value-to-frame mapping.
            int movingPiece = knownCells[fromCell];
            if (movingPiece > 0) {
                if (movingPiece > 8 && movingPiece < 16) {
                    movingPiece -= 9;
                }
                if (movingPiece > 16) {
                    movingPiece -= 10;
                }
            }
            // Anchor 0 draws from the top-left, matching the corner positions computed above.
            drawPiece(g, movingPiece, animX + 1, ((animY + 1) + iconOffsetY) , 0);

            //Draw the highlight over the moving piece.
            final int gridHighlightId = 885;
            // The highlight follows the same layoutMode rule as the piece sprite.
            SpriteImage spriteGridHighlight = Effects.get((short)(layoutMode == 3?gridHighlightId +1:gridHighlightId));
            if (spriteGridHighlight.state != -1) {
                g.drawImage(spriteGridHighlight.image, animX + 1, ((animY + 1) + iconOffsetY) , 0);
            }

            if (animX == toX && animY == toY) {	//Marker got to the destination.
                // Values 2, 4 and 6 are kept so that the next paint without a selection calls
                // showSolution; any other value is cleared here.
                if (moveState == 2 ||  moveState == 4 ||  moveState == 6) {
                } else {
                    moveState = -999;
                }
                // Back to the not-started sentinel for the next move.
                animX = animY = -1;
                hasSelection = false;
            } else {
                // While the piece is in flight, the rest of the board and the markers are skipped
                // this frame.
                return;
            }
        } else {
            // Runs on the first frame after a finished move, so showSolution happens once per
            // move.
            if (moveState == 2 || moveState == 4 || moveState == 6) {
                showSolution();
                moveState = -999;
            }
        }
        // May switch to state 2 or 3 when the board side and grid.sideToMove disagree.
        refresh();
        //Draw the pieces.
        for (int cell = 0; cell < 256; ++cell) {
            if (Grid.isValidCell(cell)) {
                // In state 2 the snapshot is drawn instead of the live grid.
                byte cellValue = (state != 2  ? grid.cells[cell] : knownCells[cell]);
                if (cellValue > 0) {
                    if (cellValue > 8 && cellValue < 16) {
                        drawPieceAt(cellValue - 9, cell, g);
                    }
                    if (cellValue > 16) {
                        drawPieceAt(cellValue - 10, cell, g);
                    }
                }
            }
        }

        //Draw Selectors.
        int selectedFrom = 0;
        int selectedTo = 0;
        // With no move shown, selectedFrom and selectedTo stay 0 for the cursor test below.
        if (selectedMove > 0) {
            selectedFrom = Grid.fromCell(selectedMove);
            selectedTo = Grid.toCell(selectedMove);
            //Fill the source cell.
            drawMarker(g, (short)3, selectedFrom);
            //Frame the destination cell.
            drawMarker(g, (short)2, selectedTo);
        } else {
            if (markedCell > 0) {
                //Frame the marked cell.
                drawMarker(g, (short) 2, markedCell);
            }
        }

        // The +3 on both axes matches the -3 used when turning grid columns and rows into pixels;
        // cursor (0, 9) looks up cellAt(3, 12).
        int cursorCell = Grid.cellAt(cursorX + 3, cursorY + 3);
        if (flipped) {
            cursorCell = Grid.mirrorCell(cursorCell);
        }
        // On a selected or marked cell the cursor is always drawn still.
        if (cursorCell != selectedFrom &&
                cursorCell != selectedTo &&
                cursorCell != markedCell) {
            // Bit 3 of the cell and the board side decide between the still (0) and bouncing (1) cursor.
            if (flipped) {
                if ((grid.cells[cursorCell] & 8) != 0) {
                    drawMarker(g, (short)0, cursorCell);
                } else {
                    drawMarker(g, (short)1, cursorCell);
                }
            } else {
                if ((grid.cells[cursorCell] & 8) == 0) {
                    drawMarker(g, (short)0, cursorCell);
                } else {
                    drawMarker(g, (short)1, cursorCell);
                }
            }
        } else {
            drawMarker(g, (short)0, cursorCell);
        }
    } //End paint()

    // Paints the board frame and grid lines.
    public final void paintBorder(Graphics g) {
        //Shift the drawing coordinate to top-left of the screen.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // Draw trim twice - one in the light colour, one for shadow.
        for (byte pass = 1; pass >= 0; --pass) {
            // Pass 1 draws the light colour one pixel down and right, then pass 0 draws the shadow
            // at the base position over it.
            boolean isShadowDraw = (pass == 0);
            // Draw frames.
            if (isShadowDraw)  {
                g.setColor(0x652a04);
            } else {
                g.setColor(0xcc760f);
            }
            // Two nested rectangles form a double frame; in the shadow pass the inner one is one
            // pixel smaller.
            g.drawRect(frameX + pass, 			frameY + pass, boardWidth - insetTrim, 				  boardHeight - insetTrim);
            g.drawRect(frameX + 1 + pass, frameY+1 + pass, boardWidth - 1 - insetTrim - (isShadowDraw ? 1 : 0), boardHeight - 1 - insetTrim - (isShadowDraw  ? 1 : 0));
            // Side lines of the middle row.
            g.fillRect(frameX +3 +(pass) + (cellSize * 0), frameY +3 +(cellSize * 4), 1, (cellSize));
            // Only the outer columns 0 and 8 are joined across the middle row; the inner columns
            // stop at its edges.
            g.fillRect(frameX +3 +(pass) + (cellSize * 8), frameY +3 +(cellSize * 4), 1, (cellSize));
            // Grid lines of both halves.
            for( byte half = 0 ; half < 2 ; ++half) {

                for( byte column = 0 ; column < 9 ; ++column) {
                    // Each half has nine vertical lines four cells long. Half 1 starts five cells
                    // lower, which leaves the middle row open.
                    g.fillRect(frameX +3 +(pass) +(cellSize * column), frameY + 3 +(pass) +(cellSize * 5 * half), 1, (cellSize * 4));
                }
                for( byte row = 0 ; row < 5 ; ++row) {
                    // Five horizontal lines per half. For 26-pixel cells the length boardWidth - 5
                    // - insetTrim is 216 - 5 - 2 = 209, one pixel past the 208 spanned by eight
                    // cells.
                    g.fillRect(frameX + 3 +(pass), frameY + 3 +(pass) +(cellSize * row) + (cellSize * 5 * half), boardWidth - 5 - insetTrim, 1);
                }
            }
            //Corner marks on every second column, clipped to the board.
            g.setClip(frameX + 3, 0, boardWidth - 6, boardHeight);
            // The clip cuts the marks of the outer columns at the board edge, so only their inward
            // halves show.
            for( byte row = 0  ; row < 5 ; ++row) {
                // pass moves the row: 1 draws at cellSize*6, 0 at cellSize*3.
                drawCornerMarks(g, frameX  + 3 + ((row << 1) * cellSize) , (frameY + 3 + (cellSize * 3)) + (pass * 3 * cellSize));
            }
            // Resets the clip to the full screen for the drawing that follows.
            g.setClip(0, 0, MainGame.screenWidth, MainGame.screenHeight);

            // Small dot in the middle of the cross.
            g.fillRect((frameX + 2) + (cellSize * 4), (frameY + 2) +  cellSize + (pass * (7 * cellSize)),3 ,3);
            //Draw the middle cross.
            g.drawLine((frameX + 3) + (cellSize * 3), (frameY + 3) + (pass * (7 * cellSize))
                    ,(frameX + 3) + (cellSize * 5), (frameY + 3) + (cellSize * 2) + (pass * (7 * cellSize)));
            // With the line above, this draws an X from column 3 to 5 across rows 0 to 2, or rows
            // 7 to 9 in pass 1.
            g.drawLine((frameX + 3) + (cellSize * 3), (frameY + 3) + (cellSize * 2) + (pass * (7 * cellSize))
                    ,(frameX + 3) + (cellSize * 5), (frameY + 3) + (pass * (7 * cellSize)));
            // Corner marks at columns 1 and 7.
            drawCornerMarks(g, frameX  + 3 + cellSize , (frameY + 3 + (cellSize << 1) ) + (pass * 5 * cellSize));
            // These marks sit on row 2 in pass 0 and row 7 in pass 1.
            drawCornerMarks(g, frameX  + 3 + cellSize + (cellSize * 6) , (frameY + 3 + (cellSize << 1) ) + (pass * 5 * cellSize));

        }
    }

    //Draw the four corner marks around a grid point.
    private void drawCornerMarks(Graphics g, int x, int y) {
        // Light strokes go one pixel down and right first, then the shadow is drawn at the base
        // position.
        for( byte pass = 1 ; pass >=0 ; --pass) {
            if (pass == 0) {
                g.setColor(0x652a04);
            } else {
                g.setColor(0xcc760f);
            }

            for( byte i = 0 ; i < 2 ; ++i) {
                for( byte j = 0 ; j < 2 ; ++j) {
                    // Each i, j pair draws one corner as a horizontal and a vertical stroke 2
                    // pixels off the point. With markerSize 6 around (100, 100), the horizontals
                    // cover x 93..98 and 102..107 at y 98 and 102.
                    g.fillRect( (x-1 -markerSize) + (i * (markerSize + 3)) + (pass) ,(y-2)  +(j << 2) + (pass), markerSize, 1);
                    g.fillRect((x-2) + (i << 2) + (pass), (y-1 -markerSize) + (j * (markerSize+3))+ (pass),1, markerSize);
                }
            }
        }
    }

    /**
     * If the cursor cell has the sideTag bit of the side to move, it becomes the marked source.
     * Otherwise the code tries the move from the marked cell to the cursor cell. lastCells records
     * the attempted pair and is cleared on failure.
     */
    private void selectCell() {
        //Get the cell under the cursor.
        int newCell = Grid.cellAt(cursorX + 3, cursorY + 3);
        //If the board is flipped, mirror the looked up cell.
        newCell = flipped? Grid.mirrorCell(newCell) : newCell;
        // A cell carrying the side-to-move tag bit picks a new source and clears any shown move
        // instead of moving.
        if ((grid.cells[newCell] & Grid.sideTag(grid.sideToMove)) != 0) {
            //Mark the cell as the move source.
            selectedMove = 0;
            markedCell = newCell;
            return;
        }
        lastCells = new byte[2];
        // Cell indices above 127 become negative bytes; applyMove() adds 256 to map them back.
        lastCells[0] = (byte)markedCell;
        lastCells[1] = (byte)newCell;
        // With no marked source, nothing is tried and the invalid-move bubble below is shown.
        if (markedCell > 0) {
            int move = Grid.moveOf(markedCell, newCell);

            if (grid.canMove(move)) {
                // Read before tryMove so it holds what stood on the destination before the move.
                byte captured = grid.cells[Grid.toCell(move)];
                // Snapshot taken before tryMove so the animation can still draw the pre-move
                // board.
                System.arraycopy(grid.cells, 0, knownCells, 0, 256);
                if (grid.tryMove(move)) {
                    if (captured > 0) {
                        grid.clearHistory();
                    }
                    hasSelection = true;
                    // Check takes priority over capture, so a capturing move that gives check
                    // still yields 6.
                    moveState = grid.isInCheck() ? 6 : captured > 0 ? 4 : 2;
                    if (moveState == 6) {
                        RoomScreen.showBubble(CommandType.completeMessage, 65, -1);
                    }
                    // The source mark is cleared and selectedMove set, so paint shows this move
                    // and hasSelection blocks input meanwhile.
                    markedCell = 0;
                    selectedMove = move;
                    return;
                }
                // When tryMove fails this message is shown, and the method ends without the
                // one below.
                RoomScreen.showBubble(CommandType.invalidMoveMessage, 65, -1);
                lastCells = null;
                return;
            }
        }
        // Reached when no source is marked or canMove rejects the pair.
        RoomScreen.showBubble(CommandType.invalidMoveMessage, 65, -1);
        lastCells = null;
    }

    private void drawMarker(Graphics g, short type, int cell) {
        // Callers pass board cells; mirroring here changes only the drawing position.
        cell = flipped? Grid.mirrorCell(cell) : cell;
        // Top-left pixel of the cell; the cases below offset from it.
        int drawX = (boardX + (Grid.columnOf(cell) - 3) * cellSize);
        int drawY = (boardY + (Grid.rowOf(cell) - 3) * cellSize);
        switch (type) {
            case 0: {
                // Type 0 draws the still cursor, 3 pixels left of the cell centre.
                g.drawImage(cursorImage, drawX + (cellSize / 2) - 3, drawY + (cellSize / 2) + iconOffsetY, Graphics.TOP | Graphics.LEFT);
                return;
            }
            case 1: {
                //Bounce the cursor: three frames up, three frames down.
                animFrame = (short)((animFrame + 1) % 6);
                // animFrame advances once per call. At one call per frame the cursor sits high for
                // three frames and 3 pixels lower for the next three.
                g.drawImage(cursorImage, drawX + (cellSize / 2) - 3, (animFrame < 3)? (drawY + (cellSize / 2))+ iconOffsetY :
                        (drawY + (cellSize / 2) + 3) + iconOffsetY,
                        Graphics.TOP | Graphics.LEFT);
                return;
            }
            case 2: {
                g.setColor(0xe20000);
                // Type 2 draws a red frame two pixels thick around the cell.
                g.drawRect((drawX), drawY + iconOffsetY, cellSize , cellSize);
                g.drawRect((drawX) + 1, (drawY) + 1 + iconOffsetY , cellSize - 2, cellSize  - 2);
                return;
            }
            case 3: {
                g.setColor(0x652a04);
                // Type 3 fills a square half a cell wide in the middle; with cellSize 26 it is 13
                // pixels, inset by 6.
                g.fillRect((drawX + (cellSize / 4)), drawY + (cellSize / 4) + iconOffsetY, (cellSize / 2), (cellSize / 2));
                return;
            }
        }

    }


    //Draws a piece centered on a board cell.
    private void drawPieceAt(int frame, int cell, Graphics g) {
        //If the playing board is flipped, then invert.
        cell = flipped? Grid.mirrorCell(cell) : cell;
        // Centre of the cell, because drawPiece is called with anchor 3.
        int drawX = (boardX + (Grid.columnOf(cell) - 3) * cellSize)  + (cellSize / 2);
        int drawY = (boardY + (Grid.rowOf(cell) - 3) * cellSize)  +(cellSize / 2);
        // At cellSize 18 the one-pixel shift used for other sizes is left out.
        if (cellSize == 18) {
            drawPiece(g, frame, drawX, (drawY + iconOffsetY), 3);
            return;
        }
        drawPiece(g, frame, drawX + 1, (drawY + 1 + iconOffsetY), 3);
    }

    /**
     * Returns true and sets state 3 in three cases: there is no legal move, repetitionStatus(3) is
     * positive with a repetitionScore below -9800, or grid.moves is exactly 100. gameOver is set
     * only in the first two cases.
     */
    public  final boolean isFinished() {
        int score;

        if (grid.hasNoLegalMove()) {
            gameOver = true;
        } else {
            score = grid.repetitionStatus(3);
            if (score > 0) {
                if (grid.repetitionScore(score) < -9800) {
                    gameOver = true;
                } else if (grid.moves != 100) {
                    return false;
                }
            } else if (grid.moves == 100) {
            } else {
                return false;
            }
        }
        state = 3;
        return true;
    }

    /**
     * If the game has ended, state stays 3; otherwise state 2 shows a copy of the current cells.
     */
    private  void showSolution() {
        if (isFinished()) {
            return;
        }
        state = 2;
        System.arraycopy(grid.cells, 0, knownCells, 0, 256);
    }


    /*  Applies the move between two cells and starts its animation.
      @param from Source cell.
      @param to Destination cell.
   **/

    public final void applyMove(int from, int to) {
        // Map negative (signed byte) cell indices back into 0..255.
        if (from < 0) {
            // Cells from lastCells arrive as signed bytes, so -56 becomes 200.
            from += 256;
        }
        if (to < 0) {
            to += 256;
        }

        // Apply the move.
        int move = Grid.moveOf(from, to);
        // Read before tryMove so it holds what stood on the destination.
        byte captured = grid.cells[Grid.toCell(move)];
        grid.tryMove(move);
        if (captured > 0) {
            grid.clearHistory();
        }

        // Shows the same bubble as a checking move made in selectCell.
        if (grid.isInCheck()) {
            RoomScreen.showBubble(CommandType.completeMessage, 65, -1);
        }

        // Animate it.
        selectedMove = move;
        state = 1;
	    if (state == 3) {
		    animY = 0;
	    }
        // With animating also set, paint slides the piece from source to destination.
        hasSelection = true;
        animating = true;
    }

    public final void handleInput() {

        // No input is taken while a move is being shown.
        if (hasSelection) {
            return;
        }
        int x = 0;
        int y = 0;
        // Key 5 selects the cursor cell, except in state 2.
        if (state != 2 && MainGame.keyPressed[5]) {
            selectCell();
        }
        // Later tests win, so with 2 and 8 both pressed the cursor moves down, and with 4 and 6 it
        // moves right.
        if (MainGame.keyPressed[2]) y = -1;
        if (MainGame.keyPressed[8]) y =  1;
        if (MainGame.keyPressed[4]) x = -1;
        if (MainGame.keyPressed[6]) x =  1;
        // Adding 9, and 10 for rows, keeps the sum positive so the cursor wraps: column 0 moving
        // left gives (0 - 1 + 9) % 9 = 8.
        cursorX = (cursorX + x + 9) % 9;
        cursorY = (cursorY + y + 10) % 10;
	    // Touch is handled only on a press with nothing being dragged and with touchArea false.
	    if (!MainGame.pointerPressed || MainGame.dragItem != null || MainGame.touchArea) {
		    return;
	    }
        int padX;     //Width padding, in pixels.
        int padY;          //Height padding, in pixels.
        // Screens wider than 200 pixels get a larger touch margin.
        if (MainGame.screenWidth > 200) {
            padX = 8;
            padY = 8;
        } else {
            padX = 4;
            padY = 4;
        }
	        if (MainGame.hitTest( boardX - (cellSize / 2), boardY + padY + iconOffsetY - (cellSize /2)
			        , boardWidth + padX + cellSize, boardHeight + 10 + cellSize)) {
                // Integer division rounds the padded top-left edge to 0; the padding past the
                // right and bottom edges is kept on the last column and row.
                x = (MainGame.pointerX - boardX)/ cellSize; //Relative position of board's origin with pointer.
                y = (MainGame.pointerY - boardY) / cellSize;
                // Example: with cellSize 26, a press 100 pixels right of boardX gives column 100 /
                // 26 = 3.
                x = Math.min(x, 8);
                y = Math.min(y, 9);
                cursorX = x;
                cursorY = y;
                //In state 2 the board is not selected by touch.
                if (state != 2) {
                    selectCell();
                    // Each touch selection also activates the play command.
                    RoomScreen.playCommand.activate();
                }
            }
    }
}
