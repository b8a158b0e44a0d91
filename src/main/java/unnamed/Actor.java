package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor extends Sprite {
    
    public short animTimer;
    public short animLimit;
    public short nextAction;
    public short actionParam;
    public Bonus grip;
    public short[] shapeData;
    public short targetX;
    public short targetY;
    public short cameraDx;
    public short cameraDy;
    public byte flags;
    public byte stateGroup;
    public byte actorKind;
    public boolean visible;
    public byte ownerIndex;
    public boolean disabled;
    public byte lockState;
    public Prop[] properties;
    public int sequenceCounter;
    public static final short[][] actionTable;
    public int lastFrame;
    public int lastAction;
    public int speed;
    public byte[] borderOffsets;
    public int[] hitBox;
    public int imageIndex;
    public short[] frameData;
    public int[][] spriteState;
    public int stepCount;
    public int jumpPower;
    public Effect2 item;
    public int nextX;
    public int nextY;
    public boolean vulnerable = true;
    public boolean hitLanded;
    public int offsetX;
    public int offsetY;
    
    static {
        // Row i is {first, second, third} and is passed to Prop.init in that order. In every row
        // the first value equals the row index.
        final short[][] action = new short[25][];
        final short[] array = new short[3];
        array[1] = 200;
        array[2] = 200;
        action[0] = array;
        final short[] array2 = new short[3];
        array2[0] = 1;
        array2[2] = 100;
        action[1] = array2;
        action[2] = new short[] { 2, 1, 11 };
        action[3] = new short[] { 3, 4, 50 };
        action[4] = new short[] { 4, 4, 100 };
        final short[] array3 = new short[3];
        array3[0] = 5;
        array3[2] = 9999;
        action[5] = array3;
        final short[] array4 = new short[3];
        array4[0] = 6;
        array4[2] = 9999;
        action[6] = array4;
        action[7] = new short[] { 7, 1, 100 };
        final short[] array5 = new short[3];
        array5[0] = 8;
        array5[2] = 4;
        action[8] = array5;
        final short[] array6 = new short[3];
        array6[0] = 9;
        action[9] = array6;
        final short[] array7 = new short[3];
        array7[0] = 10;
        action[10] = array7;
        final short[] array8 = new short[3];
        array8[0] = 11;
        action[11] = array8;
        final short[] array9 = new short[3];
        array9[0] = 12;
        action[12] = array9;
        final short[] array10 = new short[3];
        array10[0] = 13;
        action[13] = array10;
        final short[] array11 = new short[3];
        array11[0] = 14;
        action[14] = array11;
        final short[] array12 = new short[3];
        array12[0] = 15;
        action[15] = array12;
        final short[] array13 = new short[3];
        array13[0] = 16;
        array13[1] = 2;
        action[16] = array13;
        final short[] array14 = new short[3];
        array14[0] = 17;
        action[17] = array14;
        final short[] array15 = new short[3];
        array15[0] = 18;
        action[18] = array15;
        action[19] = new short[] { 19, 5, 20 };
        final short[] array16 = new short[3];
        array16[0] = 20;
        array16[2] = 9999;
        action[20] = array16;
        action[21] = new short[] { 21, 2, 9999 };
        action[22] = new short[] { 22, 2, 9999 };
        action[23] = new short[] { 23, 2, 9999 };
        action[24] = new short[] { 24, 2, 9999 };
        actionTable = action;
    }
    
    public Actor() {
        this.grip = null;
        this.targetX = -1;
        this.targetY = -1;
        this.ownerIndex = 0;
        this.disabled = false;
        // Slots start out null. Each must be filled with a Prop before initProperties runs, or
        // init throws NullPointerException.
        this.properties = new Prop[Actor.actionTable.length];
        this.lastFrame = -1;
        this.lastAction = -1;
        // Seven (width, height) pairs used as the scaled size in paintClipped, selected by
        // stepIndex - 2.
        this.borderOffsets = new byte[] { 54, 69, 66, 85, 78, 101, 90, 117, 78, 101, 66, 85, 54, 69 };
        this.frameData = new short[4];
        // Only one snapshot row exists. paintSprite and getSpriteFlag index rows by n, so n must
        // be 0. Slots 0, 1 and 3 hold x, y and flags.
        this.spriteState = new int[1][5];
        this.stepCount = 0;
        this.stepIndex = 0;
        this.visible = true;
        this.gravity = true;
        this.collidable = true;
    }
    
    public final void initProperties() {
        for (int i = 0; i < Actor.actionTable.length; ++i) {
            this.properties[i].init(Actor.actionTable[i][0], Actor.actionTable[i][1], Actor.actionTable[i][2]);
        }
    }
    
    /**
     * Both branches give the same rule: only tile values -1, -2 and 0 return true, whatever the
     * sprite type.
     */
    public static final boolean canPass(final int n, final Sprite sprite) {
        if (sprite instanceof Bullet) {
            if (n != -1 && n != -2 && n != 0) {
                return false;
            }
            return true;
        }
        if (n != -1 && n != -2 && n != 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Slots 0 and 2 return checkAmount, mapping non-positive results to -1. Slot 1 returns
     * applyChange as is. Any other n is looked for among slots 3 and up by type, but the change is
     * then applied to properties[n], not to the matching slot. An exception, such as an index out
     * of range, returns 0 rather than -1.
     */
    public final int getProperty(final int n, final int n2) {
        try {
            switch (n) {
                case 0: {
                    final int checkAmount;
                    if ((checkAmount = this.properties[n].checkAmount(n2)) <= 0) {
                        return -1;
                    }
                    return checkAmount;
                }
                case 1: {
                    return this.properties[n].applyChange(n2);
                }
                case 2: {
                    final int checkAmount2;
                    if ((checkAmount2 = this.properties[n].checkAmount(n2)) <= 0) {
                        return -1;
                    }
                    return checkAmount2;
                }
                default: {
                    for (int i = 3; i < Actor.actionTable.length; ++i) {
                        if (this.properties[i].type == n) {
                            return this.properties[n].applyChange(n2);
                        }
                    }
                    return -1;
                }
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("changeProperty =  ").append(ex).toString());
            return 0;
        }
    }
    
    /**
     * A bad index is logged and returns 0. getPropMax has no such guard.
     */
    public final int getPropValue(final int n) {
        try {
            return this.properties[n].value;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("getProValue error ex = ").append(ex).toString());
            return 0;
        }
    }
    
    public final int getPropMax(final int n) {
        return this.properties[n].max;
    }
    
    /**
     * n2 is cut to a short.
     */
    public final void setPropValue(final int n, final int n2) {
        this.properties[n].value = (short)n2;
    }
    
    public final void addPropMax(final int n, final int n2) {
        final Prop prop = this.properties[n];
        prop.max += n2;
    }
    
    /**
     * actionState is stored before the lookup, so it changes even if the lookup fails. A -1 entry
     * in array means the state is its own script row. The step restarts at 0.
     */
    public final void changeFrame(final int actionState, final byte[] array) {
        int n = 0;
        int debug = 0;
        try {
            this.actionState = (byte)actionState;
            debug = 1;
            if ((n = array[actionState]) == -1) {
                n = actionState;
            }
            debug = 20;
            this.frameTable = ResourceLoader.scriptGrid[this.picture][n];
            this.stepIndex = 0;
            debug = 3;
            this.frame = this.frameTable[this.stepIndex];
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer(" changeFrame = ").append(ex).append(" type ==== ").append(this.actorKind).append("   , debug = ").append(debug).append(" ac = ").append(actionState).append(" trueActionList= ").append(n).append(" pic = ").append(this.picture).append("  ,  frameIndex  = ").append(this.frame).toString());
        }
    }
    
    public final boolean canInteract() {
        // False in action states 11, 13, 14, 22, 54 and 55, or whenever lockState is not 0.
        if (this.actionState != 14 && this.actionState != 22 && this.actionState != 13 && this.actionState != 54 && this.actionState != 55 && this.actionState != 11 && this.lockState == 0) {
            return true;
        }
        return false;
    }
    
    public void paintFrame(final Graphics graphics) {
        int n = 0;
        try {
            short[] array = null;
            n = 1;
            if (this.picture == 0) {
                // With picture 0 and an actorKind other than 0, 18 or 19, array stays null. The
                // loop then throws, and the catch logs it, so nothing is drawn.
                switch (this.actorKind) {
                    default: {
                        break;
                    }
                    case 0: {
                        n = 111;
                        array = ResourceLoader.actorGridC[this.picture][this.frame];
                        break;
                    }
                    case 18:
                    case 19: {
                        array = ResourceLoader.actorGridC[this.picture][this.frame];
                        break;
                    }
                }
            }
            else {
                n = 2;
                if (this.picture == 10) {
                    array = ResourceLoader.actorGridB[this.picture][this.frame];
                }
                else {
                    array = ResourceLoader.actorGridA[this.picture][this.frame];
                }
            }
            n = 3;
            final int cameraX = this.game.cameraX;
            final int cameraY = this.game.cameraY;
            int n2 = 0;
            // The bounding box starts at the 240x320 screen size for min and at 0 for max. It is
            // then grown part by part and only used for the frame 56 redraw.
            int n3 = 240;
            int n4 = 320;
            int n5 = 0;
            int n6 = 0;
            Image image = null;
            n = 4;
            // Each part uses 4 shorts: image id, 1-based clip index, x offset and y offset. The
            // signs of the first two go to getFlip and only their absolute values are used as
            // indices.
            for (int i = 0; i < array.length / 4; ++i) {
                n = 5;
                final int n7 = i * 4;
                n2 = (Math.abs(array[n7 + 1]) - 1) * 4;
                for (int j = 0; j < 4; ++j) {
                    if (this.picture == 0) {
                        this.frameData[j] = ResourceLoader.otherTableB[this.picture][n2 + j];
                    }
                    else {
                        this.frameData[j] = ResourceLoader.otherTableA[this.picture][n2 + j];
                    }
                }
                n = 6;
                // When facing is 1 a part is placed at posX + offset. Otherwise it is mirrored
                // about posX. For example, posX 100, offset 10 and width 20 (camera 0) give 110
                // facing right and 70 mirrored, which covers 70..90 instead of 110..130.
                this.drawX = ((this.getFacing((byte)0) == 1) ? (this.posX + array[n7 + 2] - cameraX) : (this.posX - array[n7 + 2] - this.frameData[2] - cameraX));
                this.drawY = this.posY + array[n7 + 3] - cameraY;
                if (n3 > this.drawX) {
                    n3 = this.drawX;
                }
                if (n4 > this.drawY) {
                    n4 = this.drawY;
                }
                if (this.drawX + this.frameData[2] > n5) {
                    n5 = this.drawX + this.frameData[2];
                }
                if (this.drawY + this.frameData[3] > n6) {
                    n6 = this.drawY + this.frameData[3];
                }
                final byte flip = Sprite.getFlip(array[n7], array[n7 + 1]);
                this.imageIndex = Math.abs(array[n7]);
                n = 7;
                image = this.findImage(this.imageIndex);
                n = 8;
                this.updateAnim();
                n = 9;
                if (this.getFacing((byte)0) == 1) {
                    ImageDraw.drawFrame(graphics, this.frameData, this.drawX, this.drawY, flip, image);
                }
                else {
                    ImageDraw.drawFrameMirrored(graphics, this.frameData, this.drawX, this.drawY, flip, image);
                }
                // Saves position and flags in row 0 so paintSprite can redraw this frame later
                // from the saved values.
                this.spriteState[0][0] = this.posX;
                this.spriteState[0][1] = this.posY;
                this.spriteState[0][3] = this.flags;
                n = 10;
            }
            // Frame 56 of picture 0 is drawn a second time, scaled, over the box of all its parts.
            // borderOffsets is read at (stepIndex - 2) * 2, so stepIndex must be 2..8 here. Any
            // other value throws, and the throw is caught and logged after the normal draw has
            // already happened.
            if (this.picture == 0 && this.frame == 56) {
                this.hitBox = new int[] { n3, n4, n5 - n3, n6 - n4 };
                this.paintClipped(graphics, this.hitBox, this.borderOffsets[(this.stepIndex - 2) * 2], this.borderOffsets[(this.stepIndex - 2) * 2 + 1]);
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("paint error ex ").append(ex).append(", debug  ").append(n).append("     ,  pic  = ").append(this.picture).append("     ,  frameIndex =  ").append(this.frame).append("    ,    imageIndex = ").append(this.imageIndex).toString());
        }
    }
    
    /**
     * Image id 1 depends on PlayerActor.mapSet: 1 and 2 pick the map images, and anything else
     * uses the tile image. Id 100 picks a blade image, with weapon levels 0 and 1 both giving index
     * 0. A missing image is logged and null is returned to the caller.
     */
    public final Image findImage(final int n) {
        Image image = null;
        switch (n) {
            default: {
                image = this.game.actImages[n];
                break;
            }
            case 1: {
                switch (PlayerActor.mapSet) {
                    default: {
                        image = this.game.actImages[n];
                        break;
                    }
                    case 1: {
                        image = ResourceLoader.mapImageA;
                        break;
                    }
                    case 2: {
                        image = ResourceLoader.mapImageB;
                        break;
                    }
                }
                break;
            }
            case 100: {
                if (PlayerActor.weaponLevels[0] != 0) {
                    image = this.game.bladeImages[PlayerActor.weaponLevels[0] - 1];
                    break;
                }
                image = this.game.bladeImages[PlayerActor.weaponLevels[0]];
                break;
            }
        }
        if (image != null) {
            return image;
        }
        System.out.println(new StringBuffer("findImage error = ex = ").append(n).append(" SP = ").append(GameCanvas.gameState + 1).toString());
        return null;
    }
    
    /**
     * Reads the same bits as getFacing, but from the saved flags in row n.
     */
    public final byte getSpriteFlag(final byte b, final int n) {
        if ((b & 0x1) == 0x0) {
            return (byte)(this.spriteState[n][3] & 0x1);
        }
        return (byte)(this.spriteState[n][3] >>> 1 & 0x1);
    }
    
    /**
     * Always reads actorGridC, whatever the picture is. It draws from the saved position in row n
     * and changes neither the snapshot nor the box.
     */
    public final void paintSprite(final Graphics graphics, final int n) {
        final short[] array = ResourceLoader.actorGridC[this.picture][this.frame];
        final int cameraX = this.game.cameraX;
        final int cameraY = this.game.cameraY;
        int n2 = 0;
        Image image = null;
        for (int i = 0; i < array.length / 4; ++i) {
            final int n3 = i * 4;
            n2 = (Math.abs(array[n3 + 1]) - 1) * 4;
            for (int j = 0; j < 4; ++j) {
                if (this.picture == 0) {
                    this.frameData[j] = ResourceLoader.otherTableB[this.picture][n2 + j];
                }
                else {
                    this.frameData[j] = ResourceLoader.otherTableA[this.picture][n2 + j];
                }
            }
            this.drawX = ((this.getSpriteFlag((byte)0, n) == 1) ? (this.spriteState[n][0] + array[n3 + 2] - cameraX) : (this.spriteState[n][0] - array[n3 + 2] - this.frameData[2] - cameraX));
            this.drawY = this.spriteState[n][1] + array[n3 + 3] - cameraY;
            final byte flip = Sprite.getFlip(array[n3], array[n3 + 1]);
            this.imageIndex = Math.abs(array[n3]);
            image = this.findImage(this.imageIndex);
            this.updateAnim();
            if (this.getSpriteFlag((byte)0, n) == 1) {
                ImageDraw.drawFrame(graphics, this.frameData, this.drawX, this.drawY, flip, image);
            }
            else {
                ImageDraw.drawFrameMirrored(graphics, this.frameData, this.drawX, this.drawY, flip, image);
            }
        }
    }
    
    /**
     * Renders the zoomed copy of the current frame. The snapshot is moved by the box origin so
     * paintSprite draws the parts inside the off-screen image, then moved back because paintFrame
     * and later calls reuse that row. The result is scaled to n by n2, centred horizontally and
     * bottom-aligned on the box. For example, box {50,100,40,60} scaled to 54x69 is drawn at x =
     * 50 - (14 >> 1) = 43 and y = 100 - 9 = 91.
     */
    public final void paintClipped(final Graphics graphics, final int[] array, final int n, final int n2) {
        final Image image = Image.createImage(array[2], array[3]);
        final int[] array2 = this.spriteState[0];
        final int n3 = 0;
        array2[n3] -= array[0];
        final int[] array3 = this.spriteState[0];
        final int n4 = 1;
        array3[n4] -= array[1];
        this.paintSprite(image.getGraphics(), 0);
        final int[] array4 = this.spriteState[0];
        final int n5 = 0;
        array4[n5] += array[0];
        final int[] array5 = this.spriteState[0];
        final int n6 = 1;
        array5[n6] += array[1];
        final Image resizeImage = ImageDraw.resizeImage(image, 0, n, n2);
        graphics.setClip(0, 0, 240, 320);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the offsets above place the image's
        // top-left corner.
        graphics.drawImage(resizeImage, array[0] - (n - array[2] >> 1), array[1] - (n2 - array[3]), 20);
    }
    
    public abstract void reset();
    
    public void paint(final Graphics graphics) {
        this.paintFrame(graphics);
    }
    
    public abstract void onFrame();
    
    public abstract void doAction(final int p0);
    
    public abstract boolean checkTrigger();
    
    public abstract void setState(final byte p0);
    
    /**
     * Always returns null.
     */
    public final int[] getRegion() {
        return null;
    }
    
    /**
     * Does nothing while nextAction is -1. onFrame runs only when checkTrigger is true, but
     * doAction runs on every update.
     */
    public final void updateActor() {
        int n = 0;
        try {
            n = 1;
            if (this.nextAction == -1) {
                return;
            }
            final boolean checkTrigger = this.checkTrigger();
            n = 2;
            if (checkTrigger) {
                n = 3;
                this.onFrame();
            }
            n = 4;
            this.doAction(this.actionParam);
            n = 5;
            // An animTimer of 0 is idle. Otherwise it counts up once per update and both fields
            // clear on the call where the old count exceeds animLimit. For example, starting at 1
            // with limit 3, they clear on the 4th call.
            if (this.animTimer != 0 && this.animTimer++ > this.animLimit) {
                this.animTimer = 0;
                this.animLimit = 0;
            }
            // The camera is shifted only while targetX or targetY is not -1. The old camera
            // position is stored in game.targetX and game.targetY first, and the shift is
            // cameraDx, cameraDy on every update.
            if (this.targetX == -1 && this.targetY == -1) {
                return;
            }
            this.game.targetX = this.game.cameraX;
            this.game.targetY = this.game.cameraY;
            final GameCanvas game3 = this.game;
            game3.cameraX += this.cameraDx;
            final GameCanvas game4 = this.game;
            game4.cameraY += this.cameraDy;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer(" updateDemo = ").append(ex).append(" bug = ").append(n).toString());
        }
    }
    
    /**
     * The shadow is a filled 0x3B3B3B ellipse whose top edge is 6 pixels above the feet. For kinds
     * 18 and 1 it is 74 wide and centred on posX. For all other kinds it is 26 wide and spans posX
     * - 15 to posX + 11.
     */
    public final void paintShadow(final Graphics graphics) {
        if (this.actorKind == 18 || this.actorKind == 1) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(3881787);
            final int n2 = this.posX - this.game.cameraX - 37;
            final int n3 = this.posY - this.game.cameraY - 6;
            final int n4 = 74;
            final int n5 = 10;
            final int n6 = 0;
            final int n7 = 360;
            graphics.fillArc(n2, n3, n4, n5, n6, n7);
            graphics.setClip(0, 0, 240, 320);
            return;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(3881787);
        final int n9 = this.posX - this.game.cameraX - 15;
        final int n10 = this.posY - this.game.cameraY - 6;
        final int n11 = 26;
        final int n12 = 6;
        final int n13 = 0;
        final int n14 = 360;
        graphics.fillArc(n9, n10, n11, n12, n13, n14);
        graphics.setClip(0, 0, 240, 320);
    }
    
    /**
     * Group 0 passes through 0 and 5, and group 1 passes through only 0. Everything else maps to
     * -1.
     */
    public final byte mapState(final byte b) {
        switch (this.stateGroup) {
            default: {
                return -1;
            }
            case 0: {
                switch (b) {
                    default: {
                        return -1;
                    }
                    case 5: {
                        return 5;
                    }
                    case 0: {
                        return 0;
                    }
                }
            }
            case 1: {
                switch (b) {
                    default: {
                        return -1;
                    }
                    case 0: {
                        return 0;
                    }
                }
            }
        }
    }
    
    public final void moveBy(final int n, final int n2) {
        this.posX += n;
        this.posY += n2;
    }
    
    /**
     * When b is true the box is built from prevX and prevY. drawBytesA gives width and height per
     * action state, and drawBytesB gives the x offset. The box sits above the foot point. For
     * example, posX 100, offset 4, width 20, height 30 and posY 200 give {104,170,20,30} facing
     * right and {76,170,20,30} facing left. Returns null on any exception.
     */
    public final int[] getBorder(final boolean b) {
        try {
            int posX;
            if (b) {
                posX = this.prevX;
            }
            else {
                posX = this.posX;
            }
            int posY;
            if (b) {
                posY = this.prevY;
            }
            else {
                posY = this.posY;
            }
            final int n = 0;
            final int n2 = 0;
            final int n3 = posX + ((this.getFacing((byte)0) == 1) ? ResourceLoader.drawBytesB[this.picture][this.actionState << 1] : (-(ResourceLoader.drawBytesA[this.picture][this.actionState << 1] + ResourceLoader.drawBytesB[this.picture][this.actionState << 1])));
            final int n4 = posY - ResourceLoader.drawBytesA[this.picture][(this.actionState << 1) + 1] - n2;
            final int n5 = ResourceLoader.drawBytesA[this.picture][this.actionState << 1];
            final int n6 = ResourceLoader.drawBytesA[this.picture][(this.actionState << 1) + 1];
            int[] array = { n3 + n, n4, n5, n6 };
            // Kind 18 uses PlayerActor.attackRect for its box instead of the per-state tables.
            if (this.actorKind == 18) {
                final int n7 = posX + ((this.getFacing((byte)0) == 1) ? PlayerActor.attackRect[0] : (-(PlayerActor.attackRect[0] + PlayerActor.attackRect[2])));
                final int n8 = posY - PlayerActor.attackRect[3];
                final int n9 = PlayerActor.attackRect[2];
                final int n10 = PlayerActor.attackRect[3];
                array = new int[] { n7, n8, n9, n10 };
            }
            return array;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("getborder  ex").append(ex).append("    pic  = ").append(this.picture).append("    ,   actionState = ").append(this.actionState).toString());
            return null;
        }
    }
    
    /**
     * Here n, n2 and n3 are the obstacle's x, y and width, and n5 selects the mode. n6 is the
     * distance from posX to the actor's far edge for the current action state. Every push moves
     * both posX and prevX, so the rollback position agrees with the new one.
     */
    public final void collideWall(int n, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = ResourceLoader.drawBytesA[this.picture][this.actionState << 1] + ResourceLoader.drawBytesB[this.picture][this.actionState << 1];
        if (n5 == 1) {
            // Mode 1 with the feet within 1 pixel of the obstacle line: the actor is pushed back
            // from its previous x and put in state 3.
            if (this.posY - 2 < n2 && this.posY + 2 > n2) {
                if (this.prevX < n) {
                    this.posX = this.prevX - n6;
                    this.prevX = this.posX;
                    this.setState((byte)3);
                    return;
                }
            }
            else if (this.posY - 3 > n2) {
                if (this.left <= n) {
                    this.prevX = n - n6;
                    this.posX = n - n6;
                    this.velocityX = 0;
                    return;
                }
            }
            else if (this.prevY > n2) {
                this.prevY = n2 + 1;
                this.posY = n2 + 1;
                this.velocityY = 0;
                if (this.actionState == 3 || this.actionState == 15) {
                    this.setState((byte)0);
                    return;
                }
            }
            return;
        }
        // A falling actor whose feet are at or above the line lands 1 pixel below it in state 0.
        // After that, an actor at least 2 below the line that is still moving sideways is pushed
        // out to the nearer side.
        if (this.velocityY > 0 && this.posY <= n2) {
            this.prevY = n2 + 1;
            this.posY = n2 + 1;
            this.setState((byte)0);
        }
        if (this.posY >= n2 + 2 && this.velocityX != 0) {
            if (this.left > n) {
                this.prevX = n + n3 + n6;
                this.posX = n + n3 + n6;
                this.velocityX = 0;
                return;
            }
            this.prevX = n - n6;
            this.posX = n - n6;
            this.velocityX = 0;
        }
    }
    
    public final void collideTop(int n, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = ResourceLoader.drawBytesA[this.picture][this.actionState << 1] + ResourceLoader.drawBytesB[this.picture][this.actionState << 1];
        switch (this.actionState) {
            default: {
                break;
            }
            case 1: {
                // Action 1 is pushed sideways only while its top is below the vertical middle of
                // the object. The object spans n2 - n4 to n2.
                if (this.left > n && this.top > n2 - n4 / 2) {
                    this.prevX = n + n3 + n6;
                    this.posX = n + n3 + n6;
                    this.velocityX = 0;
                    return;
                }
                if (this.left < n && this.top > n2 - n4 / 2) {
                    this.prevX = n - n6;
                    this.posX = n - n6;
                    this.velocityX = 0;
                    return;
                }
                break;
            }
            case 3:
            case 15: {
                // Landing puts the feet 1 pixel below the object's top edge.
                this.prevY = n2 - n4 + 1;
                this.posY = n2 - n4 + 1;
                this.velocityY = 0;
                this.setState((byte)0);
                break;
            }
        }
    }
    
    public final void collideCeiling(int n, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = ResourceLoader.drawBytesA[this.picture][this.actionState << 1] + ResourceLoader.drawBytesB[this.picture][this.actionState << 1];
        switch (this.actionState) {
            default: {
                break;
            }
            case 1: {
                if (this.left > n && this.top > n2 - n4 / 2) {
                    this.prevX = n + n3 + n6;
                    this.posX = n + n3 + n6;
                    this.velocityX = 0;
                    return;
                }
                if (this.left < n && this.top > n2 - n4 / 2) {
                    this.prevX = n - n6;
                    this.posX = n - n6;
                    this.velocityX = 0;
                    return;
                }
                break;
            }
            case 3:
            case 4:
            case 15:
            case 11: {
                // Same as collideTop, except that states 4 and 11 also land here and the feet are
                // set 5 pixels below the top edge.
                this.prevY = n2 - n4 + 5;
                this.posY = n2 - n4 + 5;
                this.velocityY = 0;
                this.setState((byte)0);
                break;
            }
        }
    }
    
    /**
     * n selects the sprite-type row. The tables map action state to a box set, then stepIndex to a
     * box {dx, dy, w, h} relative to the position, with -1 meaning none. The box is mirrored when
     * facing is 0. Returns null when the tables are not loaded, the actor is disabled, there is no
     * box or any lookup throws.
     */
    public final int[] getAttackBorder(final int n) {
        int n2 = 0;
        try {
            if (ResourceLoader.drawBytesC == null || this.disabled) {
                return null;
            }
            n2 = 1;
            final byte b = ResourceLoader.drawBytesC[n][this.actionState];
            n2 = 2;
            if (b == -1 || ResourceLoader.drawBytes3[n][b][this.stepIndex] == -1) {
                n2 = 10;
                return null;
            }
            n2 = 3;
            final int[] array = new int[4];
            final byte b2 = ResourceLoader.drawBytes3[n][b][this.stepIndex];
            n2 = 4;
            array[0] = this.posX + ResourceLoader.drawGridE[n][b2][0];
            n2 = 5;
            array[1] = this.posY + ResourceLoader.drawGridE[n][b2][1];
            n2 = 6;
            array[2] = ResourceLoader.drawGridE[n][b2][2];
            array[3] = ResourceLoader.drawGridE[n][b2][3];
            if (this.getFacing((byte)0) == 0) {
                n2 = 7;
                array[0] = this.posX - ResourceLoader.drawGridE[n][b2][0] - array[2];
            }
            n2 = 8;
            return array;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("getActorAttackBorder error  =  ").append(ex).append(",type = ").append(n).append("     ,     debug   = ").append(n2).append("     actionState  = ").append(this.actionState).toString());
            return null;
        }
    }
    
    /**
     * Same lookup as getAttackBorder, using the actor's own spriteIndex. It has no disabled check,
     * and an exception is not caught.
     */
    public final int[] getOwnBorder() {
        if (ResourceLoader.drawBytesC != null) {
            final byte b = ResourceLoader.drawBytesC[this.spriteIndex][this.actionState];
            if (b != -1 && ResourceLoader.drawBytes3[this.spriteIndex][b][this.stepIndex] != -1) {
                final int[] array = new int[4];
                final byte b2 = ResourceLoader.drawBytes3[this.spriteIndex][b][this.stepIndex];
                array[0] = this.posX + ResourceLoader.drawGridE[this.spriteIndex][b2][0];
                array[1] = this.posY + ResourceLoader.drawGridE[this.spriteIndex][b2][1];
                array[2] = ResourceLoader.drawGridE[this.spriteIndex][b2][2];
                array[3] = ResourceLoader.drawGridE[this.spriteIndex][b2][3];
                if (this.getFacing((byte)0) == 0) {
                    array[0] = this.posX - ResourceLoader.drawGridE[this.spriteIndex][b2][0] - array[2];
                }
                return array;
            }
        }
        return null;
    }
    
    /**
     * Returns tile coordinates, from the current position only in game state 55 and from the
     * previous position otherwise. Cases 0 to 3 are the top-left, bottom-left, top-right and
     * bottom-right corners. Bottom uses height - 1, but right uses x + width, which is the column
     * just past the box. Cases 4 to 7 are based on the foot point, and an unknown n yields the
     * tile of (0,0). A null border throws here, and nothing catches it.
     */
    public final int[] getAnchorPos(final int n) {
        int[] array;
        if (GameCanvas.gameState == 55) {
            array = this.getBorder(false);
        }
        else {
            array = this.getBorder(true);
        }
        int n2 = 0;
        int n6 = 0;
        switch (n) {
            case 0: {
                n2 = array[0];
                n6 = array[1];
                break;
            }
            case 1: {
                n2 = array[0];
                n6 = array[1] + array[3] - 1;
                break;
            }
            case 2: {
                n2 = array[0] + array[2];
                n6 = array[1];
                break;
            }
            case 3: {
                n2 = array[0] + array[2];
                n6 = array[1] + array[3] - 1;
                break;
            }
            case 4: {
                n2 = this.prevX;
                n6 = this.prevY - ResourceLoader.drawBytesA[this.picture][(this.actionState << 1) + 1] - 16;
                break;
            }
            case 5: {
                n2 = this.prevX;
                n6 = this.prevY;
                break;
            }
            case 6: {
                n2 = this.prevX;
                n6 = this.prevY - ResourceLoader.drawBytesA[this.picture][(this.actionState << 1) + 1];
                break;
            }
            case 7: {
                n2 = this.prevX;
                n6 = this.prevY - 16;
                break;
            }
        }
        return new int[] { this.game.toTileX(n2), this.game.toTileY(n6) };
    }
    
    /**
     * Tiles 2 and -2 always block. Tiles 5 and -5 block only when vertical speed is 0 or downward,
     * so a rising actor passes through them.
     */
    public static final boolean isBlocked(final int n, final int n2) {
        if (n2 >= 0) {
            switch (n) {
                default: {
                    return false;
                }
                case 5:
                case -5:
                case 2:
                case -2: {
                    return true;
                }
            }
        }
        else {
            switch (n) {
                default: {
                    return false;
                }
                case 2:
                case -2: {
                    return true;
                }
            }
        }
    }
    
    /**
     * n 0 resolves horizontal movement and n 1 vertical. Returns true only when it has moved prevX
     * or prevY to a tile boundary (tiles are 16 pixels).
     */
    public final boolean tryMove(final int n) {
        int n2 = 0;
        if (n == 0) {
            if (this.ignoreWalls) {
                return false;
            }
            final int n3 = ResourceLoader.drawBytesA[this.picture][this.actionState << 1] + ResourceLoader.drawBytesB[this.picture][this.actionState << 1];
            if (this.velocityX > 0) {
                final int n4 = this.getAnchorPos(2)[1];
                final int n5 = this.getAnchorPos(3)[1];
                final int toTileX = this.game.toTileX(this.prevX + n3);
                for (int toTileX2 = this.game.toTileX(this.posX + n3), i = toTileX2; i <= toTileX; ++i) {
                    for (int j = n4; j <= n5; ++j) {
                        final int tile;
                        // The first tile that canPass accepts sets the stop point. For example,
                        // column 7 with n6 12 gives prevX 112 - 12 = 100. Moving left, column 3
                        // gives 64 + 12 = 76.
                        if (canPass(tile = this.game.getTile(i, j), (Sprite)this)) {
                            n2 = tile;
                            this.prevX = i * 16 - n3;
                            return true;
                        }
                    }
                }
                return false;
            }
            if (this.velocityX < 0) {
                final int n6 = this.getAnchorPos(0)[1];
                final int n7 = this.getAnchorPos(1)[1];
                final int toTileX3 = this.game.toTileX(this.prevX - n3);
                for (int toTileX4 = this.game.toTileX(this.posX - n3), k = toTileX4; k >= toTileX3; --k) {
                    for (int l = n6; l <= n7; ++l) {
                        final int tile2;
                        if (canPass(tile2 = this.game.getTile(k, l), (Sprite)this)) {
                            n2 = tile2;
                            this.prevX = (k + 1) * 16 + n3;
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        else {
            if (n == 1) {
                if (this.velocityY >= 0) {
                    final int[] anchorPos = this.getAnchorPos(5);
                    int n9 = anchorPos[1] + 1;
                    final int toTileY = this.game.toTileY(this.posY);
                    final int n10 = anchorPos[0];
                    if (this.velocityY >= 20) {
                        n9 = anchorPos[1] + 1;
                    }
                    // Scans from the row of posY down to the row below the old foot row. On a hit
                    // the feet go to the top of that row. A PlayerActor stops there only while
                    // comboTimer is 0 and records shadowY. Otherwise it reports no hit.
                    for (int m = toTileY; m <= n9; ++m) {
                        if (isBlocked(this.game.getTile(n10, m), this.velocityY)) {
                            if (this instanceof PlayerActor) {
                                if (PlayerActor.comboTimer == 0) {
                                    this.prevY = m * 16;
                                    PlayerActor.shadowY = this.prevY;
                                    return true;
                                }
                                return false;
                            }
                            this.prevY = m * 16;
                            return true;
                        }
                    }
                    return false;
                }
                final int[] anchorPos2 = this.getAnchorPos(6);
                final byte b = ResourceLoader.drawBytesA[this.picture][(this.actionState << 1) + 1];
                final int n11 = anchorPos2[1];
                final int toTileY2 = this.game.toTileY(this.posY - b);
                // On a hit while rising, the head goes to the bottom of the blocking row. For
                // example, row 4 with height 30 gives prevY 80 + 30 = 110.
                for (int n12 = anchorPos2[0], n13 = toTileY2 + 1; n13 >= n11; --n13) {
                    final int tile4;
                    if (isBlocked(tile4 = this.game.getTile(n12, n13), this.velocityY)) {
                        n2 = tile4;
                        this.prevY = (n13 + 1) * 16 + ResourceLoader.drawBytesA[this.picture][this.actionState * 2 + 1];
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }
    
    /**
     * grip must not be null. The Bonus gets this actor as its owner.
     */
    public final void setGrip(final Bonus grip) {
        this.grip = grip;
        this.grip.owner = this;
    }
    
    /**
     * Requires a current grip. The owner link is cleared before the reference is dropped.
     */
    public final void releaseGrip() {
        this.grip.owner = null;
        this.grip = null;
    }
    
    public final boolean isGripped() {
        if (this.grip != null) {
            return true;
        }
        return false;
    }
    
    /**
     * An even b reads bit 0 and an odd b reads bit 1. Bit 0 equal to 1 means drawn unmirrored.
     */
    public final byte getFacing(final byte b) {
        if ((b & 0x1) == 0x0) {
            return (byte)(this.flags & 0x1);
        }
        return (byte)(this.flags >>> 1 & 0x1);
    }
    
    /**
     * b2 must be 0 or 1. On the bit 0 path it is ORed unshifted, so a 2 would also set bit 1. For
     * the player, every call triggers mirrorScroll, even when the bit is unchanged.
     */
    public final void setFlag(final byte b, final byte b2) {
        if ((b & 0x1) == 0x0) {
            this.flags &= 0x2;
            this.flags |= b2;
        }
        else {
            this.flags &= 0x1;
            this.flags |= b2 << 1;
        }
        if (this.equals(this.game.player)) {
            this.game.mirrorScroll();
        }
    }
    
    /**
     * Checks only the single tile column at the right or left edge. For kind 18 moving right,
     * forceStop is set true on a hit and false for every row checked without one. Kind 18 moving
     * left needs no facing match, while other kinds do.
     */
    public final boolean tryClimb() {
        final int n = ResourceLoader.drawBytesA[this.picture][this.actionState << 1] + ResourceLoader.drawBytesB[this.picture][this.actionState << 1];
        if (this.actorKind == 18) {
            final int n2 = this.getAnchorPos(2)[1];
            final int n3 = this.getAnchorPos(3)[1];
            final int n4 = this.getAnchorPos(2)[0];
            if (this.velocityX > 0 && this.getFacing((byte)0) == 1) {
                for (int i = n2; i <= n3; ++i) {
                    if (canPass(this.game.getTile(n4, i), (Sprite)this)) {
                        this.prevX = n4 * 16 - n;
                        GameCanvas.forceStop = true;
                        return true;
                    }
                    GameCanvas.forceStop = false;
                }
            }
            if (this.velocityX < 0) {
                final int n5 = this.getAnchorPos(0)[1];
                final int n6 = this.getAnchorPos(1)[1];
                final int n7 = this.getAnchorPos(0)[0];
                for (int j = n5; j <= n6; ++j) {
                    if (canPass(this.game.getTile(n7, j), (Sprite)this)) {
                        this.prevX = (n7 + 1) * 16 + n;
                        return true;
                    }
                }
                return false;
            }
        }
        else {
            final int n8 = this.getAnchorPos(2)[1];
            final int n9 = this.getAnchorPos(3)[1];
            final int n10 = this.getAnchorPos(2)[0];
            if (this.velocityX > 0 && this.getFacing((byte)0) == 1) {
                for (int k = n8; k <= n9; ++k) {
                    if (canPass(this.game.getTile(n10, k), (Sprite)this)) {
                        this.prevX = n10 * 16 - n;
                        return true;
                    }
                }
            }
            if (this.velocityX < 0 && this.getFacing((byte)0) == 0) {
                final int n11 = this.getAnchorPos(0)[1];
                final int n12 = this.getAnchorPos(1)[1];
                final int n13 = this.getAnchorPos(0)[0];
                for (int l = n11; l <= n12; ++l) {
                    if (canPass(this.game.getTile(n13, l), (Sprite)this)) {
                        this.prevX = (n13 + 1) * 16 + n;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }
    
    public final int applyFacing(final int n) {
        final int abs = Math.abs(n);
        if (this.getFacing((byte)0) == 1) {
            return abs;
        }
        return -abs;
    }
    
    public final int negateAbs(final int n) {
        return -Math.abs(n);
    }
    
    /**
     * Speed grows by n each step until the total distance reaches n2. The negated final speed is
     * returned, and stepCount grows by 2 per step. For example, n 2 and n2 10 give distances 2, 6,
     * 12, return -6 and set stepCount 6. If n2 is 0 or less, the result is 0. If n is 0 or less
     * and n2 is positive, the loop never ends.
     */
    public int computeJumpVelocity(final int n, final int n2) {
        int n3 = 0;
        int n4 = 0;
        this.stepCount = 0;
        while (n3 < n2) {
            n4 += n;
            n3 += n4;
            this.stepCount += 2;
        }
        return -n4;
    }
    
    public void setJumpPower(final int jumpPower) {
        this.jumpPower = jumpPower;
    }
    
    public int getJumpPower() {
        return this.jumpPower;
    }
    
    /**
     * n is cut to a byte, so values outside -128..127 wrap. onFrame runs at once, without waiting
     * for checkTrigger.
     */
    public final void setAction(final int n) {
        this.actionParam = -1;
        this.nextAction = (byte)n;
        this.onFrame();
    }
    
    public final boolean hasItem() {
        if (this.item != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Only the effect whose index equals ownerIndex counts, and only if its kind is 12 or 17. b 0
     * to 3 test left, right, top and bottom. That effect spans getTop() - getHeight() to getTop()
     * vertically.
     */
    public final boolean isBlockedAt(final byte b) {
        final byte value = ResourceLoader.drawBytesA[this.picture][this.actionState << 1];
        final byte value2 = ResourceLoader.drawBytesA[this.picture][(this.actionState << 1) + 1];
        if (this.game.effects2 != null) {
            for (int n2 = 0; n2 < this.game.effects2.length; ++n2) {
                if ((this.game.effects2[n2].getKind() == 12 || this.game.effects2[n2].getKind() == 17) && n2 == this.ownerIndex) {
                    switch (b) {
                        case 0: {
                            if (this.left - value <= this.game.effects2[n2].getLeft()) {
                                return true;
                            }
                            break;
                        }
                        case 1: {
                            if (this.left + value > this.game.effects2[n2].getLeft() + this.game.effects2[n2].getWidth()) {
                                return true;
                            }
                            break;
                        }
                        case 2: {
                            if (this.top - value2 <= this.game.effects2[n2].getTop() - this.game.effects2[n2].getHeight()) {
                                return true;
                            }
                            break;
                        }
                        case 3: {
                            if (this.top - value2 >= this.game.effects2[n2].getTop()) {
                                return true;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }
}
