/*
 * Drives a map NPC built from one row of ResourceLoader.objectMapE, running its script, animation,
 * movement, dialogs and drawing. Each tick reset() advances frameTable, and when the table ends it
 * picks the next action state. It then moves the actor in screen modes 4 and 16, runs
 * checkOthers() to compute nextX/nextY and handle bullets and talk input, and commits the new
 * position only in appState 9. checkTrigger() reports when the script step held in stepData is
 * done, while onFrame() advances scriptStep and applies the next step from personGridA. paint()
 * draws the sprite, a battle HP bar, a talk marker or name label, and a shadow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Npc extends Actor {
    /**
     * When true, the talk key opens a dialog in openNpcDialog(), and drawNameTag() draws the
     * animated marker instead of the name label; nothing in this class sets it.
     */
    public boolean inTalkRange = false;
    /**
     * Lowered by applyDamage(); at 0 or below the NPC enters state 4, and reset() clears alive
     * when that animation ends. takeShotHits() only runs while it is 0 or more, and drawHpBar()
     * fills hitPoints/10 pixels.
     */
    public short hitPoints;
    /**
     * Starting hit points, filled from the same table value as hitPoints.
     */
    public short baseHitPoints;
    /**
     * Y goal for script codes 5 and 10, copied from stepData[1] in onFrame() and tested in
     * checkTrigger().
     */
    public short targetPos;
    /**
     * Kept between frames so drawShadow() can grow or shrink the airborne shadow by one pixel per
     * call.
     */
    public int shadowHalfWidth;
    /**
     * Set by computeJumpVelocity() to twice the number of rising steps it counted.
     */
    public int stepCount2 = 0;
    public int jumpStrength;
    public byte mode;

    /**
     * Columns 0 to 8 of the row fill position, action state, picture, script index, flags, kind,
     * mode and both hit point fields. scriptStep starts at -1 so that the onFrame() call at the
     * end moves it to 0, which applies the first script step at once.
     */
    public Npc(int index) {
        short[] data = ResourceLoader.objectMapE[index];
        this.posX = data[0];
        this.posY = data[1];
        this.actionState = (byte) data[2];
        this.picture = data[3];
        this.scriptIndex = (byte) data[4];
        this.flags = (byte) data[5];
        this.actorKind = (byte) data[6];
        this.mode = (byte) data[7];
        this.hitPoints = this.baseHitPoints = data[8];
        this.scriptStep = -1;
        this.alive = true;
        this.visible = true;
        // Stops motion and loads the idle animation for this kind; the first script step applied
        // by onFrame() may replace it.
        setState((byte) 0);
        onFrame();
    }

    /**
     * Runs one animation tick. Once stepIndex has passed the end of frameTable it is set back to
     * 0, and the finished action chooses what follows. In gameState 11 at battle stage 3, states 0
     * and 1 switch between idle and walking according to isNearPlayer(). States 2 and 3 return to
     * idle, state 4 kills the NPC, and any other state just loops. frame keeps its old value on
     * the tick that wraps.
     */
    public final void reset() {
        // A dead NPC gets no animation, movement, bullet checks or position updates.
        if (!this.alive) {
            return;
        }
        if (this.stepIndex >= this.frameTable.length) {
            this.stepIndex = 0;
            switch (this.actionState) {
                case 0:
                    if (GameCanvas.gameState == 11
                            && BattleScreen.stage == 3
                            && isNearPlayer()) {
                        setState((byte) 1);
                    }
                    break;
                case 1:
                    if (GameCanvas.gameState == 11
                            && BattleScreen.stage == 3
                            && !isNearPlayer()) {
                        setState((byte) 0);
                    }
                    break;
                case 2:
                case 3:
                    setState((byte) 0);
                    break;
                case 4:
                    // From now on every reset() call returns at once.
                    this.alive = false;
                    break;
            }
        } else {
            this.frame = this.frameTable[this.stepIndex];
        }
        // Movement is updated only in screenMode 4 or 16.
        if (Sprite.game.screenMode == 4 || Sprite.game.screenMode == 16) {
            updateActor();
        }
        // The order matters. checkOthers() computes nextX/nextY from the velocity and saves
        // prevX/prevY, and syncPosition() then commits them. stepIndex is raised last so the next
        // tick reads the following frame.
        checkOthers();
        syncPosition();
        this.stepIndex++;
    }

    /**
     * Sets the velocity for the new action, then changeFrame() loads the animation for this state
     * from this kind's otherBytesA entry. States 0, 2, 3 and 8 stop the NPC. State 1 takes
     * velocityX from applyFacing(6), except kind 12, which always gets +1. State 4, entered when
     * hit points run out, takes the negated applyFacing(4) plus a jump. State 5 is fixed at (-5,
     * 8). Any other state, such as 9 or 10 from scripts, keeps its velocity and only changes
     * animation.
     */
    public final void setState(byte state) {
        switch (state) {
            case 0:
            case 8:
                this.velocityY = 0;
                this.velocityX = 0;
                break;
            case 1:
                if (this.actorKind == 12) {
                    this.velocityX = 1;
                    this.velocityY = 0;
                    break;
                }
                this.velocityX = applyFacing(6);
                this.velocityY = 0;
                break;
            case 2:
                this.velocityY = 0;
                this.velocityX = 0;
                break;
            case 3:
                this.velocityY = 0;
                this.velocityX = 0;
                break;
            case 4:
                this.jumpStrength = 2;
                this.velocityX = -applyFacing(4);
                // With jumpStrength 2 and height 40 this yields velY -12 and stepCount2 12 (see
                // computeJumpVelocity).
                this.velocityY = computeJumpVelocity(this.jumpStrength, 40);
                break;
            case 5:
                System.out.println("   1111111111111111");
                this.velocityX = -5;
                this.velocityY = 8;
                break;
        }
        changeFrame(state, ResourceLoader.otherBytesA[this.actorKind]);
    }

    private void checkOthers() {
        // debugStep shows in the log whether an exception came before or after the position step.
        int debugStep = 0;
        try {
            // prevX/prevY keep the position at the start of the tick; checkTrigger() compares them
            // with the script goals.
            this.nextX = this.posX + this.velocityX;
            this.nextY = this.posY + this.velocityY;
            this.prevX = this.posX;
            this.prevY = this.posY;
            debugStep = 1;
            if (this.actorKind == 12) {
                takeShotHits();
            }
            // Talk input is handled only while gameState is 0.
            if (GameCanvas.gameState != 0) {
                return;
            }
            openNpcDialog();
        } catch (Exception e) {
            System.out.println("checkOthers ERROR=  " + e + "debug=  " + debugStep);
        }
    }

    /**
     * Acts only when the player's action state is 0 or 8, the states setState() uses to stop
     * movement, the NPC is inTalkRange and currentKey is 16. Kinds 6 and 10 choose their dialog by
     * adding ImageDraw.randomIndex() to 194 or 188. Kinds 7, 8 and 9 use fixed entries counted
     * back from the end of commonTexts. Kind 11 switches to mode 29 and loads no dialog. Every
     * path that acts returns the player to state 0.
     */
    public final void openNpcDialog() {
        if (Sprite.game.player.actionState != 0 && Sprite.game.player.actionState != 8) {
            return;
        }
        switch (this.actorKind) {
            case 6:
                if (this.inTalkRange && GameCanvas.currentKey == 16) {
                    int dialog = 194 + ImageDraw.randomIndex(5);
                    // Publishes this kind in game.npcKind before the mode change and the dialog
                    // load.
                    setNpcType(this.actorKind);
                    Sprite.game.setMode((byte) 3);
                    Sprite.game.loadDialog(dialog);
                    Sprite.game.player.setState((byte) 0);
                    break;
                }
                break;
            case 7:
                if (this.inTalkRange && GameCanvas.currentKey == 16) {
                    // The entry is counted from the end of commonTexts, so with 250 texts this
                    // loads dialog 227.
                    int dialog = GameCanvas.commonTexts.length - 23;
                    setNpcType(this.actorKind);
                    Sprite.game.setMode((byte) 3);
                    Sprite.game.loadDialog(dialog);
                    Sprite.game.player.setState((byte) 0);
                    break;
                }
                break;
            case 8:
                if (this.inTalkRange && GameCanvas.currentKey == 16) {
                    int dialog = GameCanvas.commonTexts.length - 25;
                    setNpcType(this.actorKind);
                    Sprite.game.setMode((byte) 3);
                    Sprite.game.loadDialog(dialog);
                    Sprite.game.player.setState((byte) 0);
                    break;
                }
                break;
            case 9:
                if (this.inTalkRange && GameCanvas.currentKey == 16) {
                    int dialog = GameCanvas.commonTexts.length - 26;
                    setNpcType(this.actorKind);
                    Sprite.game.setMode((byte) 3);
                    Sprite.game.loadDialog(dialog);
                    Sprite.game.player.setState((byte) 0);
                    break;
                }
                break;
            case 10:
                if (this.inTalkRange && GameCanvas.currentKey == 16) {
                    int dialog = 188 + ImageDraw.randomIndex(6);
                    setNpcType(this.actorKind);
                    Sprite.game.setMode((byte) 3);
                    Sprite.game.loadDialog(dialog);
                    Sprite.game.player.setState((byte) 0);
                    break;
                }
                break;
            case 11:
                if (this.inTalkRange && GameCanvas.currentKey == 16) {
                    Sprite.game.setMode((byte) 29);
                    Sprite.game.player.setState((byte) 0);
                    break;
                }
                break;
        }
    }

    /**
     * Only picture 10 with hit points of 0 or more takes hits. The two identical checks let at
     * most two enemy bullets overlapping getBorder(true) cost 5 points each in one tick. A bullet
     * that hits has alive cleared, so the second check cannot count it again. For example, 8 hit
     * points fall to 3 after one hit and to -2 after two, which ends in state 4.
     */
    private void takeShotHits() {
        if (this.picture == 10
                && this.hitPoints >= 0) {
            Bullet bullet;
            if ((bullet = (Bullet) Sprite.game.findHit(getBorder(true), Sprite.game.enemyBullets)) != null
                    && bullet.alive) {
                hurt(5);
                bullet.alive = false;
            }
            if ((bullet = (Bullet) Sprite.game.findHit(getBorder(true), Sprite.game.enemyBullets)) != null
                    && bullet.alive) {
                hurt(5);
                bullet.alive = false;
            }
        }
    }

    /**
     * Uses the same four-value layout as getBorder(). The box starts 50 left of posX and 800 above
     * posY, so posX 300 and posY 100 give {250, -700, 250, 800}.
     */
    public final int[] getProximityBox() {
        return new int[]{
                this.posX - 50,
                this.posY - 800,
                250,
                800
        };
    }

    /**
     * Overlap alone is not enough. When both camera limits are set, meaning neither is -1, this
     * returns false.
     */
    private boolean isNearPlayer() {
        if (Sprite.intersects(Sprite.game.playerActor.getBorder(true), getProximityBox())) {
            if (GameCanvas.cameraLeftLimit != -1 && GameCanvas.cameraRightLimit != -1) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Adjusts getBorder(false) for each kind. Kind 6 moves 20 left and 20 down. Kind 10 moves 10
     * right and is 8 narrower. Every other kind moves 10 left and gains 20 width and 10 height, so
     * a border of {100, 50, 30, 60} becomes {90, 50, 50, 70}.
     */
    public final int[] getTalkBox() {
        int[] border;
        if (this.actorKind == 6) {
            border = getBorder(false);
            return new int[]{border[0] - 20, border[1] + 20, border[2], border[3]};
        }
        if (this.actorKind == 10) {
            border = getBorder(false);
            return new int[]{border[0] + 10, border[1], border[2] - 8, border[3]};
        }
        border = getBorder(false);
        return new int[]{border[0] - 10, border[1], border[2] + 20, border[3] + 10};
    }

    /**
     * Returns true from 200 px away. From 150 to 199 it sets cartFarWarning; below 150 it clears it.
     * At 200 or more the flag is left unchanged.
     */
    public final boolean isFarFromPlayer() {
        if (Math.abs(this.posX - Sprite.game.player.posX) >= 200) {
            return true;
        }
        if (Math.abs(this.posX - Sprite.game.player.posX) >= 150) {
            Sprite.game.cartFarWarning = true;
        } else {
            Sprite.game.cartFarWarning = false;
        }
        return false;
    }

    public final void setNpcType(int kind) {
        // Sets game.npcKind and actorKind to the same value.
        Sprite.game.npcKind = this.actorKind = (byte) kind;
    }

    /**
     * Outside appState 9, posX/posY stay unchanged here, and the next checkOthers() recomputes
     * nextX/nextY from them.
     */
    private void syncPosition() {
        if (Sprite.game.appState != 9) {
            return;
        }
        this.posX = this.nextX;
        this.posY = this.nextY;
    }

    /**
     * The sprite and its overlays are drawn inside the try, so a drawing exception is logged with
     * the last step reached. The shadow is drawn afterwards, only in gameState 0: 60 wide for kind
     * 9, none for kind 11 and 20 for every other kind. Because it comes after the sprite, it is
     * painted on top of it.
     */
    public final void paint(Graphics graphics) {
        int debugStep = 0;
        try {
            debugStep = 1;
            if (this.visible) {
                debugStep = 2;
                super.paint(graphics);
                debugStep = 3;
                if (GameCanvas.gameState == 11) {
                    drawHpBar(graphics);
                }
                drawNameTag(graphics);
            }
        } catch (Exception e) {
            System.out.println("draw npc error " + e + ",debug " + debugStep);
        }
        if (GameCanvas.gameState == 0) {
            switch (this.actorKind) {
                case 9:
                    drawShadow(graphics, 60, 0);
                    break;
                case 11:
                    break;

                default:
                    drawShadow(graphics, 20, 0);
                    break;
            }
        }
    }

    /**
     * offset moves x left in both cases, but it raises y when airborne and lowers it on the
     * ground.
     */
    public final void drawShadow(Graphics graphics, int shadowWidth, int offset) {
        ImageDraw.resetClip(graphics);
        // Black fill.
        graphics.setColor(0);
        // Above ground (posY < 0), the shadow half-width grows while falling, up to
        // shadowWidth/2, and shrinks while rising, down to 10. With shadowWidth 60 the drawn width
        // ranges from 20 to 60.
        if (this.posY < 0) {
            if (this.velocityY > 0) {
                this.shadowHalfWidth++;
                if (this.shadowHalfWidth > shadowWidth >> 1) {
                    this.shadowHalfWidth = shadowWidth >> 1;
                }
            } else {
                this.shadowHalfWidth--;
                if (this.shadowHalfWidth < 10) {
                    this.shadowHalfWidth = 10;
                }
            }
            graphics.fillArc(this.posX - Sprite.game.cameraX - this.shadowHalfWidth - offset, (this.posY - 3) - Sprite.game.cameraY - offset, this.shadowHalfWidth * 2, 4, 0, 360);
        } else {
            // On the ground the shadow is shadowWidth wide and centred on posX.
            graphics.fillArc((this.posX - (shadowWidth / 2)) - Sprite.game.cameraX - offset, (this.posY - 3) - Sprite.game.cameraY + offset, shadowWidth, 6, 0, 360);
        }
    }

    /**
     * Only kind 12 gets a bar. The frame is barImage region (0,0,126,15), centred on posX 75 above
     * posY. The fill comes from row 16 and is 3 tall, starting 50 left of posX with a width of
     * hitPoints/10, so 1000 hit points fill 100 pixels and 450 fill 45.
     */
    public final void drawHpBar(Graphics graphics) {
        int fill;
        if (this.actorKind == 12) {
            fill = this.hitPoints / 10;
            ImageDraw.resetClip(graphics);
            ImageDraw.drawRegion(graphics, 0, 0, 126, 15, (this.posX - 63) - Sprite.game.cameraX, (this.posY - 75) - Sprite.game.cameraY, 0, Sprite.game.barImage);
            ImageDraw.drawRegion(graphics, 0, 16, fill, 3, (this.posX - 50) - Sprite.game.cameraX, (this.posY - 69) - Sprite.game.cameraY, 0, Sprite.game.barImage);
            ImageDraw.resetClip(graphics);
        }
    }

    /**
     * Runs only in gameState 0. Within talk range, every kind except 13 and 14 gets a 29-by-29
     * cell from effectImages[66] above its border, using randomRange() for the cell column and
     * vertical bob. Kinds 7, 8, 9 and 11 each add a small x or y nudge. Out of range, kinds 7, 8,
     * 9 and 11 get a fixed outlined label about 80 above posY, and other kinds get nothing. Anchor
     * 20 is Graphics.TOP | Graphics.LEFT.
     */
    public final void drawNameTag(Graphics graphics) {
        int yOffset;
        if (GameCanvas.gameState != 0) {
            return;
        }
        ImageDraw.resetClip(graphics);
        int[] border = getBorder(false);
        if (this.inTalkRange && this.actorKind != 13 && this.actorKind != 14) {
            switch (this.actorKind) {
                case 7:
                    graphics.drawRegion(Sprite.game.effectImages[66], (ImageDraw.randomRange(7, 7) * 29), 0, 29, 29, 0, (this.posX - Sprite.game.cameraX - (border[2] / 2) + 8) + 0, ((this.posY - Sprite.game.cameraY) - border[3] - 26) + ImageDraw.randomRange(6, 6), 20);
                    break;
                case 8:
                    graphics.drawRegion(Sprite.game.effectImages[66], ImageDraw.randomRange(7, 7) * 29, 0, 29, 29, 0, ((this.posX - Sprite.game.cameraX) - (border[2] / 2) - 4) + 0, ((this.posY - Sprite.game.cameraY) - border[3] - 26) + ImageDraw.randomRange(6, 6), 20);
                    break;
                case 9:
                    graphics.drawRegion(Sprite.game.effectImages[66], ImageDraw.randomRange(7, 7) * 29, 0, 29, 29, 0, ((this.posX - Sprite.game.cameraX) - (border[2] / 2) + 24) + 0, ((this.posY - Sprite.game.cameraY) - border[3] - 28) + ImageDraw.randomRange(6, 6), 20);
                    break;
                case 11:
                    graphics.drawRegion(Sprite.game.effectImages[66], ImageDraw.randomRange(7, 7) * 29, 0, 29, 29, 0, (((this.posX - Sprite.game.cameraX) - (border[2] / 2) + 1) + 0) + 24, ((this.posY - Sprite.game.cameraY) - border[3] - 22) + ImageDraw.randomRange(6, 6), 20);
                    break;
                default:
                    graphics.drawRegion(Sprite.game.effectImages[66], ImageDraw.randomRange(7, 7) * 29, 0, 29, 29, 0, ((this.posX - Sprite.game.cameraX) - (border[2] / 2)) + 0, ((this.posY - Sprite.game.cameraY) - border[3] - 26) + ImageDraw.randomRange(6, 6), 20);
                    break;
            }
        }
        if (!this.inTalkRange) {
            yOffset = ImageDraw.randomRange(6, 6);
            int yOffset2 = ImageDraw.randomRange(7, 15);
            int yOffset3 = ImageDraw.randomRange(8, 16);
            int yOffset4 = ImageDraw.randomRange(9, 17);
            graphics.setColor(16711680);
            ImageDraw.resetClip(graphics);
            switch (this.actorKind) {
                case 7:
                    GameCanvas.drawOutlinedText(graphics, "游戏师", (this.posX - Sprite.game.cameraX) - 18, ((this.posY - Sprite.game.cameraY) - 80) + yOffset, 20, 6293241, 16777215);
                    break;
                case 8:
                    GameCanvas.drawOutlinedText(graphics, "防具师", (this.posX - Sprite.game.cameraX) - 22, ((this.posY - Sprite.game.cameraY) - 80) + yOffset4, 20, 6293241, 16777215);
                    break;
                case 9:
                    GameCanvas.drawOutlinedText(graphics, "武器师", (this.posX - Sprite.game.cameraX) - 22, ((this.posY - Sprite.game.cameraY) - 80) + yOffset2, 20, 6293241, 16777215);
                    break;
                case 11:
                    GameCanvas.drawOutlinedText(graphics, "药鼎", (this.posX - Sprite.game.cameraX) - 13, ((this.posY - Sprite.game.cameraY) - 85) + yOffset4, 20, 6293241, 16777215);
                    break;
            }
        }
    }

    public final void hurt(int damage) {
        applyDamage(damage);
    }

    /**
     * Always enters hit state 3 first, which stops motion and plays the hit animation. Only then
     * does it check for 0 or below and switch to state 4. For example, 8 hit points and damage 5
     * leave 3 in state 3.
     */
    private void applyDamage(int damage) {
        setState((byte) 3);
        this.hitPoints -= damage;
        if (this.hitPoints <= 0) {
            setState((byte) 4);
        }
    }

    /**
     * Adds power to the speed and the speed to the height until the height reaches peak. With
     * power 2 and peak 40 the heights are 2, 6, 12, 20, 30, 42, giving a return of -12 and
     * stepCount2 12.
     */
    public final int computeJumpVelocity(int power, int peak) {
        int climbed = 0;
        int velocity = 0;
        this.stepCount2 = 0;
        // A peak of 0 or less skips the loop and returns 0 with stepCount2 0. When peak is
        // positive, power must be positive or the loop never ends.
        while (climbed < peak) {
            velocity += power;
            climbed += velocity;
            this.stepCount2 += 2;
        }
        return -velocity;
    }

    /**
     * jumpStrength holds the jump power; setState(4) overwrites it with 2.
     */
    public final void setJumpPower(int power) {
        this.jumpStrength = power;
    }

    public final int getJumpPower() {
        return this.jumpStrength;
    }

    /**
     * Returns true when the current step in stepData is finished. Code 1 walks to x stepData[1],
     * code 5 waits for y to reach targetPos, and code 7 moves toward (x, y), where -1 leaves an
     * axis alone. In gameState 1, code 9 runs a hop that ends with its animation. Code 100 waits
     * on animTimer, and code 10 never finishes here. Any other non-negative code ends with its
     * animation, and a negative code ends at once.
     */
    public final boolean checkTrigger() {
        switch (this.stepData[0]) {
            case 1:
                short goalX = this.stepData[1];
                if (this.posX == goalX) {
                    setState((byte) 0);
                    return true;
                }
                // In gameState 0 the walk is not steered here, so the step ends only when posX
                // equals the goal exactly.
                if (GameCanvas.gameState != 0) {
                    // Flag 0 becomes 1 when the goal lies at greater x and 0 when it lies at
                    // smaller x, and velocityX is then passed through applyFacing().
                    if (this.prevX < goalX && getFacing((byte) 0) != 1) {
                        setFlag((byte) 0, (byte) 1);
                    } else if (this.prevX > goalX && getFacing((byte) 0) != 0) {
                        setFlag((byte) 0, (byte) 0);
                    }
                    this.velocityX = applyFacing(this.velocityX);
                    if (this.actionState == 0) {
                        setState((byte) 1);
                    }
                    // The product is negative only when prevX and posX lie on opposite sides of
                    // the goal. For example, prevX 98, posX 104 and goal 100 give (-2)(4) = -8, so
                    // posX snaps to 100.
                    if ((this.prevX - goalX) * (this.posX - goalX) < 0) {
                        this.posX = this.stepData[1];
                        setState((byte) 0);
                        return true;
                    }
                    break;
                }
                break;
            case 5:
                if (GameCanvas.gameState == 1) {
                    // In gameState 1 the next y is projected. With prevY 95, velocityY 8 and
                    // targetPos 100, the value 103 ends the step, and y snaps to stepData[1], the
                    // same value onFrame() stored in targetPos.
                    if (this.prevY + this.velocityY >= this.targetPos) {
                        this.posY = this.nextY = this.stepData[1];
                        setState((byte) 0);
                        return true;
                    }
                    break;
                } else if (this.prevY >= this.targetPos) {
                    this.posY = this.nextY = this.stepData[1];
                    setState((byte) 0);
                    return true;
                } else {
                    // Outside gameState 1, y follows mapMechanisms[0] plus 63 until it reaches
                    // targetPos.
                    this.nextY = this.posY = this.prevY = Sprite.game.mapMechanisms[0].getPosition() + 63;
                    break;
                }
            case 7:
                // goalX was declared in case 1. Switch cases share one scope, so here it is only
                // assigned.
                goalX = this.stepData[1];
                short goalY = this.stepData[2];
                if (goalX == -1 && goalY == -1) {
                    setState((byte) 8);
                    return true;
                } else if (goalX == -1) {
                    // Moves 5 per tick toward goalY and stops once within 5. With prevY 12 and
                    // goal 20, the gap of 8 keeps it moving at +5.
                    this.velocityY = this.prevY > goalY ? -5 : 5;
                    if (Math.abs(this.prevY - goalY) <= 5) {
                        setState((byte) 8);
                        return true;
                    }
                    break;
                } else if (goalY == -1) {
                    if (this.prevX < goalX && getFacing((byte) 0) != 1) {
                        setFlag((byte) 0, (byte) 1);
                    } else if (this.prevX > goalX && getFacing((byte) 0) != 0) {
                        setFlag((byte) 0, (byte) 0);
                    }
                    this.velocityX = applyFacing(5);
                    if (Math.abs(this.prevX - goalX) <= 5) {
                        setState((byte) 8);
                        return true;
                    }
                    break;
                } else {
                    // Both axes move at 5 per tick. flags is set directly: 0 when the goal is at
                    // the same or greater x, 1 otherwise.
                    this.velocityY = this.prevY > goalY ? -5 : 5;
                    if (this.prevX <= goalX) {
                        this.flags = 0;
                        this.velocityX = 5;
                    } else {
                        this.flags = 1;
                        this.velocityX = -5;
                    }
                    boolean reachedY = false;
                    boolean reachedX = false;
                    // Each axis stops on its own within 5, and the step ends only when both have
                    // stopped.
                    if (Math.abs(this.prevY - goalY) <= 5) {
                        this.velocityY = 0;
                        reachedY = true;
                    }
                    if (Math.abs(this.prevX - goalX) <= 5) {
                        this.velocityX = 0;
                        reachedX = true;
                    }
                    if (reachedY && reachedX) {
                        setState((byte) 8);
                        return true;
                    }
                    break;
                }
            case 9:
                if (GameCanvas.gameState == 1) {
                    // Moves at (-3, -6) while frame is 9 before stepIndex 9, then at (-3, 6) from
                    // stepIndex 9 on. The step ends on the last frame.
                    if (this.frame == 9 && this.stepIndex < 9) {
                        this.velocityY = -6;
                        this.velocityX = -3;
                    } else if (this.stepIndex >= 9) {
                        this.velocityY = 6;
                        this.velocityX = -3;
                    }
                    if (this.stepIndex >= this.frameTable.length - 1) {
                        return true;
                    }
                    break;
                }
                break;
            case 10:
                break;
            case 100:
                // Waits until animTimer passes the limit set from stepData[1] in onFrame().
                if (this.animTimer > this.animLimit) {
                    return true;
                }
                break;
            default:
                // Negative codes are dialog steps already opened by onFrame(), so they end
                // immediately.
                if (this.stepData[0] < 0) {
                    return true;
                }
                // The step ends on the last frame, before reset() wraps stepIndex.
                if (this.stepIndex >= this.frameTable.length - 1) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * A scriptIndex of -1 means no script. Code 1 starts walking, code 6 sets visible to whether
     * stepData[1] is non-zero, codes 9 and 10 set their states, and code 100 starts the timer.
     * Code 101 sets flag 0 to stepData[1], other non-negative codes set that action state, and
     * negative codes open dialogs. An exception is printed and leaves scriptStep already advanced.
     */
    public final void onFrame() {
        if (this.scriptIndex != -1) {
            try {
                this.scriptStep++;
                // Past the last step, scriptStep returns to -1. scriptIndex is cleared only for
                // 21, 23 and 24 in game states 0, 1, 6 and 10, and 23 also removes the NPC.
                // Otherwise the script restarts at step 0.
                if (this.scriptStep >= ResourceLoader.personGridA[this.scriptIndex].length) {
                    this.scriptStep = -1;
                    switch (GameCanvas.gameState) {
                        case 0:
                        case 1:
                        case 6:
                        case 10:
                            switch (this.scriptIndex) {
                                case 21:
                                    this.scriptIndex = -1;
                                    break;
                                case 23:
                                    this.scriptIndex = -1;
                                    this.alive = false;
                                    break;
                                case 24:
                                    this.scriptIndex = -1;
                                    break;
                            }
                            break;
                    }
                } else {
                    // checkTrigger() keeps reading this step until the next one replaces it.
                    this.stepData = ResourceLoader.personGridA[this.scriptIndex][this.scriptStep];
                    switch (this.stepData[0]) {
                        case 1:
                            setState((byte) 1);
                            return;
                        case 5:
                            break;
                        case 6:
                            this.visible = this.stepData[1] != 0;
                            return;
                        case 9:
                            setState((byte) 9);
                            return;
                        case 10:
                            setState((byte) 10);
                            break;
                        case 100:
                            this.animTimer = 1;
                            this.animLimit = this.stepData[1];
                            return;
                        case 101:
                            setFlag((byte) 0, (byte) this.stepData[1]);
                            return;
                        default:
                            if (this.stepData[0] >= 0) {
                                setState((byte) this.stepData[0]);
                                return;
                            } else {
                                // Code -n opens dialog n-1, so -5 opens 4. stepData[1] becomes
                                // portraitSide.
                                int dialog = Math.abs(this.stepData[0]) - 1;
                                Sprite.game.portraitSide = (byte) this.stepData[1];
                                Sprite.game.setMode((byte) 5);
                                Sprite.game.loadDialog(dialog);
                                return;
                            }
                    }
                    // Codes 5 and 10 reach here: the target y comes from stepData[1], with
                    // velocity (-5, 8).
                    this.targetPos = this.stepData[1];
                    this.velocityX = -5;
                    this.velocityY = 8;
                }
            } catch (Exception e) {
                System.out.println("nextDemoAction error = " + e);
            }
        }
    }

    @Override
    public final void doAction(int i) {
    }
}
