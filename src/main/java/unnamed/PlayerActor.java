package unnamed;

/** The player: keys to moves, attacks and skills, damage taken, and the saved progress. */
public final class PlayerActor extends Actor {

    /**
     * Body box {dx, dy, w, h} of actor kind 18 (Actor.getBorder), a wide 74-pixel body like its
     * shadow.
     */
    public static int[] bodyRect = { -37, 0, 74, 60 };
    public static int comboTimer;
    public static int landedY;
    public static int armorImageSet;
    public static byte[] weaponLevels = { 1, 1, 1, 1 };
    public static byte[] armorLevels = { 1, 1, 1, 1 };
    public static short[] weaponPowers = { 10, 10, 10, 10 };
    public static int[] equipDefense = { 10, 10, 10, 10 };
    public static int[] armExpRates = { 100, 100, 100, 100 };
    public static int[] equipExpRates = { 100, 100, 100, 100 };
    /**
     * Experience needed to leave level n (index n, up to the level cap of 100).
     */
    public static int[] levelThresholds = new int[101];
    public static int bonusPoints;
    public static int cappedValue;
    public static short defenseBonus;
    public static short savedLevel;
    public static byte selectedIndex;
    public static byte roleIndex;
    public static byte flagByte;
    public static byte[] equipFlags = new byte[4];
    public static byte[] equipCounts = new byte[4];
    public static byte[] equipStates = new byte[4];
    public static byte[] progressFlags = new byte[8];
    public static byte[] progressValues = new byte[8];
    public static byte[] extraFlags = new byte[8];
    public static short[] equipValues = new short[4];
    public static byte[][] slotTable = new byte[3][3];
    public static byte[] unlockFlags = new byte[3];
    /**
     * Gem (gemLevels / gemProgress index) and sub-weapon (subWeaponLevels / subWeaponProgress index)
     * chosen when leaving town.
     */
    public static int gemIndex;
    public static int subWeaponIndex;
    /**
     * The gem that works on melee hits (Boss.hurt): 0 fire, 1 ice, 2 thunder.
     */
    public static byte meleeGem;
    /**
     * Set while the combo finisher runs: enemies hold still (Boss).
     */
    public static Object finisherUser;
    public static boolean specialMoveActive;
    public static boolean gotTicket;
    public static boolean gotHerbs;
    public static boolean gotBoxes;
    public static boolean showItemMessage;
    /**
     * HP bar length in pixels (GameCanvas HUD); grows with GameCanvas.barExtraWidth.
     */
    public static int hpBarLength = 60;
    public static int pauseCount;
    public static int pauseLimit;
    /**
     * The script step the player is on (GameCanvas draws an icon for step 108); null outside
     * scripts.
     */
    public static short[] scriptLine;
    /**
     * Damage of the skills earth-blink, shadowless slash and dragon flame, by mastery level.
     */
    public int[][] damageTable = { { 30, 45, 60 }, { 50, 75, 100 }, { 20, 30, 40 } };
    public int speedLevel;
    public int anchorY;
    public byte saveFlag;
    private boolean comboQueued;
    private boolean doubleJumped;

    static {
        for (int i = 1; i < PlayerActor.levelThresholds.length; ++i) {
            PlayerActor.levelThresholds[i] = i * 100;
        }
    }

    public PlayerActor() {
        for (int i = 0; i < this.properties.length; ++i) {
            this.properties[i] = new Prop();
        }
        this.initProperties();
        this.picture = 0;
        this.scriptIndex = -1;
        this.scriptStep = -1;
        this.flags = 1;
    }

    /**
     * States: 0 stand, 1 run, 2 crouch, 3 fall, 4 jump, 5 side jump, 6 7 9 melee chain, 8 walk
     * (town), 10 air attack, 11 hurt, 12 double jump, 13 earth-blink, 14 dead, 16 throw, 18
     * hang, 22 knocked down, 26 held by a boss, 48 slide, 52 combo finisher, 54 shadowless
     * slash, 55 dragon flame, 57 thrown by a boss.
     */
    public final void setState(final byte state) {
        switch (state) {
            case 0:
            case 2:
            case 14:
            case 16:
            case 22:
            case 55: {
                this.velocityX = 0;
                break;
            }
            case 1: {
                this.velocityX = this.applyFacing(8);
                break;
            }
            case 4: {
                this.velocityY = this.computeJumpVelocity(2, 72);
                break;
            }
            case 5: {
                this.velocityX = this.applyFacing(6);
                this.velocityY = this.computeJumpVelocity(2, 56);
                break;
            }
            case 6:
            case 7:
            case 9:
            case 10: {
                if (state != 10) {
                    this.velocityX = 0;
                }
                this.attackSpent = false;
                this.comboQueued = false;
                break;
            }
            case 8: {
                this.velocityX = this.applyFacing(4);
                break;
            }
            case 11: {
                this.velocityX = -this.applyFacing(3);
                break;
            }
            case 12: {
                this.velocityY = this.computeJumpVelocity(2, 40);
                this.doubleJumped = true;
                break;
            }
            case 13: {
                this.velocityX = this.applyFacing(16);
                this.attackSpent = false;
                break;
            }
            case 18:
            case 26: {
                this.velocityX = 0;
                this.velocityY = 0;
                break;
            }
            case 52: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.attackSpent = false;
                break;
            }
            case 54: {
                this.velocityX = this.applyFacing(12);
                this.attackSpent = false;
                break;
            }
            case 57: {
                this.velocityX = -this.applyFacing(8);
                this.velocityY = -8;
                break;
            }
        }
        this.changeFrame(state, ResourceLoader.otherBytesA[this.actorKind]);
        // The finisher keeps the player off the ground for its whole animation (Actor.tryMove).
        PlayerActor.comboTimer = (state == 52 && this.frameTable != null) ? this.frameTable.length : 0;
        PlayerActor.finisherUser = (state == 52) ? this : null;
        PlayerActor.specialMoveActive = state == 13 || state == 52 || state == 54 || state == 55;
    }

    /**
     * The frame step GameCanvas.updateAll runs through update().
     */
    public final void reset() {
        PlayerActor.meleeGem = (byte)PlayerActor.gemIndex;
        PlayerActor.armorImageSet = (PlayerActor.armorLevels[0] >= 5) ? 2 : ((PlayerActor.armorLevels[0] >= 3) ? 1 : 0);
        if (PlayerActor.comboTimer > 0) {
            --PlayerActor.comboTimer;
        }
        // Scripts drive the player only in the cut-scene modes, as they do Npc; back in play a
        // finished scene's script is dropped. left and top still hold the position the last
        // frame started from (checkTrigger's walk test).
        final boolean script = this.scriptIndex != -1 && (Sprite.game.screenMode == 4 || Sprite.game.screenMode == 16);
        if (script) {
            this.updateActor();
        } else if (this.scriptIndex != -1 && Sprite.game.screenMode == 0) {
            this.setAction(-1);
            PlayerActor.scriptLine = null;
        }
        // The position before this frame's move (Actor.collideWall, collideTop, isBlockedAt).
        this.frameStartX = this.posX;
        this.frameStartY = this.posY;
        if (!script && this.scriptIndex == -1 && Sprite.game.screenMode == 0) {
            this.steer();
        }
        this.move();
        this.animate();
        if (Sprite.game.screenMode == 0 && this.actionState != 14) {
            this.interact();
        }
        this.vulnerable = this.canInteract();
        this.anchorY = -ResourceLoader.bodySizes[this.picture][(this.actionState << 1) + 1] / 2;
        // A full experience bar asks for the level-up notice (GameCanvas mode 23, UpgradeScreen.levelUp).
        if (this.properties[7].value < this.properties[7].max && this.properties[5].value >= PlayerActor.levelThresholds[this.properties[7].value]) {
            UpgradeScreen.levelUpPending = true;
        }
    }

    /**
     * Held keys: 4 and 6 run (walk in town), 8 crouches; in the air they steer; on a hanging bar
     * they move along it.
     */
    private void steer() {
        final boolean leftHeld = GameCanvas.isKeyPressed(4);
        final boolean rightHeld = GameCanvas.isKeyPressed(8);
        if (GameCanvas.gameState == 55) {
            // The runner stage scrolls on its own; the player runs with it at speedLevel.
            this.velocityX = this.speedLevel + (rightHeld ? 4 : (leftHeld ? -4 : 0));
            if (this.actionState == 0) {
                this.setState((byte)1);
            }
            return;
        }
        switch (this.actionState) {
            case 0:
            case 1:
            case 2:
            case 8: {
                final byte runState = (byte)((GameCanvas.gameState == 0) ? 8 : 1);
                if (leftHeld || rightHeld) {
                    // A new state or a turn restarts the run; holding on keeps its frames going.
                    if (this.actionState != runState || this.getFacing((byte)0) != (rightHeld ? 1 : 0)) {
                        this.face(rightHeld ? 1 : 0);
                        this.setState(runState);
                    }
                }
                else if (GameCanvas.isKeyPressed(2) && GameCanvas.gameState != 0) {
                    if (this.actionState != 2) {
                        this.setState((byte)2);
                    }
                }
                else if (this.actionState != 0) {
                    this.setState((byte)0);
                }
                break;
            }
            case 3:
            case 4:
            case 5:
            case 10:
            case 12: {
                if (leftHeld || rightHeld) {
                    this.face(rightHeld ? 1 : 0);
                    this.velocityX = this.applyFacing(6);
                }
                break;
            }
            case 18: {
                // Along the bar, but not past its ends (Actor.isBlockedAt on the held object).
                this.velocityX = 0;
                if (leftHeld && !this.isBlockedAt((byte)0)) {
                    this.face(0);
                    this.velocityX = -3;
                }
                else if (rightHeld && !this.isBlockedAt((byte)1)) {
                    this.face(1);
                    this.velocityX = 3;
                }
                break;
            }
        }
    }

    /**
     * Turns only on a change: every setFlag on the player also mirrors the camera lead.
     */
    private void face(final int facing) {
        if (this.getFacing((byte)0) != facing) {
            this.setFlag((byte)0, (byte)facing);
        }
    }

    private boolean isAirborne() {
        switch (this.actionState) {
            case 3:
            case 4:
            case 5:
            case 10:
            case 12:
            case 15:
            case 48:
            case 57: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Gravity, then the move from posX, posY to prevX, prevY clipped by the tiles (Actor.tryMove,
     * stopAtWall for kind 18); landing ends a jump, losing the ground starts a fall.
     */
    private void move() {
        final boolean hold = this.actionState == 18 || this.actionState == 52;
        if (this.gravity && !hold) {
            this.velocityY += 2;
            if (this.velocityY > 16) {
                this.velocityY = 16;
            }
        }
        this.prevX = this.posX + this.velocityX;
        this.prevY = this.posY + this.velocityY;
        if (this.velocityX != 0 && ((this.actorKind == 18) ? this.stopAtWall() : this.tryMove(0))) {
            this.velocityX = 0;
        }
        if (!hold) {
            if (this.velocityY < 0) {
                if (this.tryMove(1)) {
                    this.velocityY = 0;
                }
            }
            else if (this.tryMove(1)) {
                this.velocityY = 0;
                this.doubleJumped = false;
                if (this.isAirborne()) {
                    this.setState((byte)0);
                }
            }
            else if (!this.isAirborne() && this.contactObject == null && PlayerActor.comboTimer == 0 && this.actionState != 14) {
                this.setState((byte)3);
            }
        }
        this.posX = this.prevX;
        this.posY = this.prevY;
    }

    /**
     * Steps the action's frames. At the end looping actions start again; the others go back to
     * standing (or on to the queued chain attack); death holds its last frame and opens the
     * retry panel.
     */
    private void animate() {
        if (this.frameTable == null) {
            return;
        }
        if (this.stepIndex < this.frameTable.length - 1) {
            ++this.stepIndex;
        }
        else {
            switch (this.actionState) {
                case 6:
                case 7: {
                    if (this.comboQueued) {
                        this.setState((byte)((this.actionState == 6) ? 7 : 9));
                    }
                    else {
                        this.setState((byte)0);
                    }
                    break;
                }
                case 9:
                case 11:
                case 13:
                case 16:
                case 22:
                case 26:
                case 52:
                case 54:
                case 55: {
                    this.setState((byte)0);
                    break;
                }
                case 10: {
                    this.setState((byte)3);
                    break;
                }
                case 14: {
                    if (Sprite.game.screenMode != 2) {
                        Sprite.game.setMode((byte)2);
                    }
                    break;
                }
                default: {
                    this.stepIndex = 0;
                    break;
                }
            }
        }
        this.frame = this.frameTable[this.stepIndex];
    }

    /**
     * Contact with the map: exits, traps, platforms and floor buttons by the body box; enemies
     * and struck mechanisms by the attack box; town NPCs to talk to.
     */
    private void interact() {
        final int[] border = this.getBorder(false);
        Sprite.game.checkExits(border);
        Sprite.game.touchMechanisms(border);
        final int[] attackBorder = this.getAttackBorder(0);
        if (attackBorder != null) {
            if (Sprite.game.attackEnemy(attackBorder)) {
                ++Sprite.game.comboHits;
            }
            Sprite.game.strikeMechanisms(attackBorder);
        }
        if (this.actionState == 55 && this.stepIndex == 1) {
            // Dragon flame: three fire areas ahead; Boss.hurtAt takes damageTable[2] from kind 20.
            for (int i = 1; i <= 3; ++i) {
                Effect.spawn(this.posX + this.applyFacing(i * 40), this.posY, 1, 20, 0, 0, (this.getFacing((byte)0) == 1) ? 0 : 1, 0);
            }
        }
        // Floor buttons (Candle type 4) are pressed by standing on them; Candle lets go itself.
        if (Sprite.game.buttons != null) {
            for (int k = 0; k < Sprite.game.buttons.length; ++k) {
                if (Sprite.game.buttons[k] != null && Sprite.game.buttons[k].alive && Sprite.game.buttons[k].targetLink == null && Sprite.intersects(Sprite.game.buttons[k].getBounds(), border)) {
                    Sprite.game.buttons[k].setTarget(this);
                }
            }
        }
        if (GameCanvas.gameState == 0 && Sprite.game.npcs != null) {
            for (int j = 0; j < Sprite.game.npcs.length; ++j) {
                if (Sprite.game.npcs[j] != null) {
                    Sprite.game.npcs[j].inTalkRange = Sprite.intersects(Sprite.game.npcs[j].getTalkBox(), border);
                }
            }
        }
    }

    /**
     * Key presses in play (mask of the key just pressed): 2 jump, 1 / 3 jump left / right, 5
     * attack (uses a key on a lock first), # throws the sub-weapon, 0 / 7 / 9 cast the skills.
     * Town has no fighting: 5 there talks (Npc) or leaves (GameCanvas.checkExits).
     */
    public final void processKey(final int key) {
        if (this.scriptIndex != -1 || !this.canInteract() || this.actionState == 52) {
            return;
        }
        // Hanging: 2 climbs off upwards, 8 lets go.
        if (this.actionState == 18) {
            if (key == 1 || key == 2) {
                this.contactObject = null;
                this.setState((byte)((key == 1) ? 4 : 3));
            }
            return;
        }
        switch (key) {
            case 1:
            case 64:
            case 128: {
                if (key != 1) {
                    this.face((key == 128) ? 1 : 0);
                }
                if (!this.isAirborne()) {
                    this.setState((byte)((key == 1) ? 4 : 5));
                }
                else if (!this.doubleJumped) {
                    this.setState((byte)12);
                }
                break;
            }
            case 16: {
                if (GameCanvas.gameState == 0 || Sprite.game.tryUnlock(this.getBorder(false))) {
                    break;
                }
                if (this.isAirborne()) {
                    if (this.actionState != 10) {
                        this.setState((byte)10);
                    }
                }
                else if (this.actionState == 6 || this.actionState == 7) {
                    this.comboQueued = true;
                }
                else if (this.actionState != 9) {
                    this.setState((byte)6);
                }
                break;
            }
            case 2048: {
                if (GameCanvas.gameState != 0) {
                    this.throwWeapon();
                }
                break;
            }
            case 32:
            case 256:
            case 512: {
                if (GameCanvas.gameState != 0 && !this.isAirborne()) {
                    this.castSkill((key == 32) ? 0 : ((key == 256) ? 1 : 2));
                }
                break;
            }
        }
    }

    /**
     * Actor kind 18 (map 2) only moves, jumps and strikes.
     */
    public final void processKeyAlt(final int key) {
        if (key == 1 || key == 16) {
            this.processKey(key);
        }
    }

    /**
     * The sub-weapon of subWeaponIndex from the bullets pool, stronger with its level: 0 a dart
     * (kind 1, used up on a hit unless at level 2, action 7), 1 a boomerang (kind 3, comes back),
     * 2 a thunder bomb (kind 7, lobbed, bursts).
     */
    private void throwWeapon() {
        final int level = Sprite.game.subWeaponLevels[PlayerActor.subWeaponIndex];
        final int damage = 10 * (PlayerActor.subWeaponIndex + 1) + 10 * level;
        final int y = this.posY - ResourceLoader.bodySizes[this.picture][(this.actionState << 1) + 1] / 2;
        Bullet bullet;
        switch (PlayerActor.subWeaponIndex) {
            case 0: {
                bullet = Bullet.launch(0, this.applyFacing(14), 0, damage, this.posX, y, 1, 5 + level, Sprite.game.bullets, 1);
                break;
            }
            case 1: {
                bullet = Bullet.launch(0, this.applyFacing(12), 0, damage, this.posX, y, 1, 8, Sprite.game.bullets, 3);
                break;
            }
            default: {
                bullet = Bullet.launch(1, this.applyFacing(6), -10, damage, this.posX, y, 1, 9, Sprite.game.bullets, 7);
                break;
            }
        }
        if (bullet != null) {
            bullet.data[5] = (short)((PlayerActor.subWeaponIndex == 0) ? 0 : 1);
            if (!this.isAirborne()) {
                this.setState((byte)16);
            }
        }
    }

    /**
     * The skill (0 earth-blink, 1 shadowless slash, 2 dragon flame) needs its cool-down (skillCooldowns,
     * 80 / 160 / 320 frames) run out and its MP; dragon flame also needs mission 1 cleared
     * (BattleScreen.stageStates[1]). A refusal raises the matching warning.
     */
    private void castSkill(final int skill) {
        if (skill == 2 && BattleScreen.stageStates[1] != 1) {
            Sprite.game.fireUnusableWarning = true;
            return;
        }
        if (Sprite.game.skillCooldowns[skill] > 0) {
            Sprite.game.cooldownWarning = true;
            return;
        }
        if (this.adjustProperty(1, -20 * (skill + 1)) < 0) {
            Sprite.game.lowMpWarning = true;
            return;
        }
        Sprite.game.skillCooldowns[skill] = (short)(80 << skill);
        this.setState((byte)((skill == 0) ? 13 : ((skill == 1) ? 54 : 55)));
    }

    /**
     * The retry of the game-over panel: full HP and MP, and the map starts again.
     */
    public final void confirmAction() {
        this.setPropValue(0, this.getPropMax(0));
        this.setPropValue(1, this.getPropMax(1));
        this.setState((byte)0);
        Sprite.game.setStage((byte)0, (byte)15);
    }

    /**
     * Damage from traps, shots and bosses, less half the defence (at least 1); ignored while the
     * player cannot be hit. It hurts, or kills at 0 HP.
     */
    public final void onHit(final int damage) {
        if (damage <= 0 || !this.canInteract() || this.actionState == 52 || this.actionState == 14) {
            return;
        }
        int taken = damage - this.getPropValue(4) / 2;
        if (taken < 1) {
            taken = 1;
        }
        if (this.adjustProperty(0, -taken) <= 0) {
            this.setState((byte)14);
            return;
        }
        this.setState((byte)11);
    }

    /**
     * Melee damage: attack (property 3), plus for the swordsman (kind 0) the weapon power and
     * the fire gem; the skills add their damageTable row by mastery (skillLevels[3]); the finisher
     * doubles it.
     */
    public final int getAttackPower(final byte heroKind) {
        int power = this.getPropValue(3);
        if (heroKind == 0) {
            power += PlayerActor.weaponPowers[0];
            if (PlayerActor.gemIndex == 0) {
                power += Sprite.game.gemBonuses[0][Sprite.game.gemLevels[0]];
            }
        }
        if (this.actionState == 13 || this.actionState == 54) {
            power += this.damageTable[(this.actionState == 13) ? 0 : 1][Sprite.game.skillLevels[3]];
        }
        if (this.actionState == 52) {
            power *= 2;
        }
        return power;
    }

    /**
     * Script step rows of personGridA: {op, args}. Op 1 walks to x, 6 shows or hides, 100 waits,
     * 101 turns, 108 shows an icon (GameCanvas), a negative op opens dialog -op-1, any other op
     * is a state.
     */
    public final void onFrame() {
        if (this.scriptIndex == -1) {
            return;
        }
        try {
            ++this.scriptStep;
            if (this.scriptStep >= ResourceLoader.personGridA[this.scriptIndex].length) {
                // The scene (mode 4) ends on its last step, which GameCanvas.drawDemoEffect reads
                // while its closing effect runs up to leaveScreen(0) and play; the town and map 2
                // draw none, so they return now.
                --this.scriptStep;
                if (Sprite.game.screenMode == 4) {
                    Sprite.game.screenClosing = true;
                    if (GameCanvas.gameState == 0 || GameCanvas.gameState == 2) {
                        Sprite.game.clearFlags();
                        Sprite.game.setMode((byte)0);
                    }
                }
                return;
            }
            this.stepData = ResourceLoader.personGridA[this.scriptIndex][this.scriptStep];
            PlayerActor.scriptLine = this.stepData;
            switch (this.stepData[0]) {
                case 1: {
                    this.face((this.stepData[1] > this.posX) ? 1 : 0);
                    this.setState((byte)((GameCanvas.gameState == 0) ? 8 : 1));
                    break;
                }
                case 6: {
                    this.visible = this.stepData[1] != 0;
                    break;
                }
                case 100: {
                    this.animTimer = 1;
                    this.animLimit = this.stepData[1];
                    break;
                }
                case 101: {
                    this.face(this.stepData[1]);
                    break;
                }
                case 108: {
                    break;
                }
                default: {
                    if (this.stepData[0] >= 0) {
                        this.setState((byte)this.stepData[0]);
                    }
                    else {
                        Sprite.game.portraitSide = (byte)this.stepData[1];
                        Sprite.game.setMode((byte)5);
                        Sprite.game.loadDialog(-this.stepData[0] - 1);
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("player onFrame = ").append(ex).toString());
        }
    }

    /**
     * True when the current step is done: the walk reached its x (or passed it), the wait ran
     * out, the animation of a state step ended; the other steps are done at once.
     */
    public final boolean checkTrigger() {
        if (this.stepData == null) {
            return true;
        }
        switch (this.stepData[0]) {
            case 1: {
                if ((this.posX - this.stepData[1]) * (this.frameStartX - this.stepData[1]) <= 0) {
                    this.posX = this.stepData[1];
                    this.setState((byte)0);
                    return true;
                }
                return false;
            }
            case 100: {
                return this.animTimer > this.animLimit;
            }
            case 6:
            case 101:
            case 108: {
                return true;
            }
            default: {
                return this.stepData[0] < 0 || this.stepIndex >= this.frameTable.length - 1;
            }
        }
    }

    /**
     * Keeps a walking step moving toward its x.
     */
    public final void doAction(final int param) {
        if (param >= 0 && this.stepData != null && this.stepData[0] == 1) {
            this.velocityX = this.applyFacing((GameCanvas.gameState == 0) ? 4 : 8);
        }
    }

    /**
     * Shakes each part sideways while hurt.
     */
    public final void updateAnim() {
        if (this.actionState == 11) {
            this.drawX += ((this.stepIndex & 0x1) == 0x0) ? 2 : -2;
        }
    }
}
