/*
 * Loads the game's assets and save records and keeps them in static tables and in the GameCanvas
 * instance. Each binary data file is read whole into buffer. The private read helpers walk it with
 * readPos, and each first calls seekSection to jump to its section and, for per-scene sections, to
 * that scene's slice; because buffer and readPos are shared, only one such load may run at a time.
 * Images go through loadPngBytes, which rebuilds PNG bytes from the stored form, and optionally
 * through recolorPng, which swaps palette entries and refreshes the chunk CRC, before they are
 * decoded. startLoading runs run() on a new thread, which loads the shared tables once through
 * initOnceIfStarted and then a scene's map, images, object data and track data in that order, with
 * GameCanvas.loadFinished false throughout. Two MIDI players are managed separately, and three
 * record stores hold the scene byte, the save point and the full player state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ResourceLoader
    implements Runnable
{

    /**
     * Per-scene int list from SpData section 1, filled by loadObjectData through readIntArray; it
     * becomes null when the scene's flag byte in that section is zero.
     */
    public static int entryPoints[];
    /**
     * Four-level table from PersonData section 2, the only field filled by readShort4; every count
     * there is one unsigned byte, so no level holds more than 255 entries.
     */
    public static short animFrames[][][][] = null;
    /**
     * Per-scene table from trackInfor section 2, replaced by each loadTrackData call and null for
     * a scene with no data in that section.
     */
    public static short trackRoutes[][][] = null;
    /**
     * OtherData section 7, written only when loadOtherData runs with true.
     */
    public static short effectGrid[][][];
    /**
     * DrawOtherData section 0, read by readShort3, whose middle and inner counts are 16-bit values
     * rather than single bytes.
     */
    public static short frameSequences[][][];
    /**
     * personGridB comes from PersonData section 1 and personGridA, below, from section 0; neither
     * is split by scene.
     */
    public static short personGridB[][][];
    public static short personGridA[][][];
    /**
     * Per-scene table from trackInfor section 1.
     */
    public static short trackGridA[][][];
    public static short spareGrid[][][];
    /**
     * DrawActorData sections 0, 1 and 2 fill actorGridA, actorGridB and actorGridC, and sections 4
     * and 5 fill actorGridE and actorGridF, but only when loadDrawActorData gets false;
     * actorGridD, from section 3, is filled only when it gets true.
     */
    public static short actorGridA[][][];
    public static short actorGridF[][][];
    public static short actorGridD[][][];
    public static short actorGridB[][][];
    public static short actorGridC[][][];
    public static short actorGridE[][][];
    /**
     * drawGridA, drawGridD and drawGridB come from DrawOtherData sections 1, 2 and 8; drawGridC,
     * from section 10, is the one of these read with 16-bit inner lengths.
     */
    public static short drawGridA[][][];
    public static short drawGridC[][][];
    /**
     * DrawOtherData section 11, read with readShort3c.
     */
    public static short attackBoxes[][][];
    /**
     * Filled by loadTitleImages from /res/logo/0 to /res/logo/3, one image per slot.
     */
    public static Image titleImages[] = new Image[4];
    /**
     * Filled by loadTitleImages from /res/logonew/logo0 to /res/logonew/logo7.
     */
    public static Image logoImages[] = new Image[8];
    /**
     * objectTable and the objectMap fields are per-scene two-level tables from SpData, replaced on
     * each loadObjectData call and null for a scene with no data in their section.
     */
    public static short objectMapK[][];
    /**
     * otherTableA and otherTableB come from OtherData sections 6 and 21 with 16-bit row lengths,
     * and only loadOtherData(true) loads them.
     */
    public static short otherTableA[][];
    public static short otherTableB[][];
    public static short objectTable[][];
    public static short objectMapB[][];
    public static short objectMapA[][];
    public static short objectMapD[][];
    public static short objectMapI[][];
    public static short objectMapC[][];
    public static short objectMapF[][];
    public static short objectMapG[][];
    /**
     * Per-scene table from trackInfor section 0.
     */
    public static short trackTable[][];
    public static short unusedTableG[][];
    public static short objectMapE[][];
    /**
     * PersonData section 3, shared by all scenes.
     */
    public static short personTable[][];
    public static short objectMapJ[][];
    public static short otherTableC[][];
    public static short objectMapH[][];
    /**
     * DrawOtherData section 3, shared by all scenes.
     */
    public static short mechanismSizes[][];
    public static short drawGridD[][][];
    /**
     * Three-level byte table from DrawOtherData section 7, with an unsigned-byte count at every
     * level.
     */
    public static byte attackBoxIds[][][];
    public static short drawGridB[][][];
    public static byte otherBytesB[][];
    public static byte otherBytesA[][];
    public static byte otherBytesC[][];
    /**
     * Per-scene lists of object image ids from OtherData section 12, filled by
     * loadOtherData(false); loadObjectImages indexes it by scene, so it must be loaded before any
     * scene images.
     */
    public static byte sceneObjectIds[][];
    /**
     * bodySizes, bodyOffsetsX and attackBoxSets come from DrawOtherData sections 5, 6 and 9.
     */
    public static byte bodySizes[][];
    public static short drawTableB[][];
    public static byte bodyOffsetsX[][];
    public static byte attackBoxSets[][];
    public static byte otherBytesE[][];
    public static short otherTableD[][];
    /**
     * OtherData section 5, filled by loadOtherData(false) and scanned row by row by
     * loadPersonImages.
     */
    public static byte actImageScenes[][];
    /**
     * Per-scene rows read by loadBlockImages, from OtherData section 1; only loadOtherData(true)
     * fills it, and loadBlockImages cannot run without it.
     */
    public static byte otherIds[][];
    public static short otherTableE[][];
    /**
     * Flat byte list from OtherData section 4: one unsigned-byte count, then the values.
     */
    public static byte directionTable[];
    /**
     * The dialog arrays are filled by loadStringData from StringData; each stays null if its block
     * fails to read.
     */
    public static String dialogTextA[];
    public static String dialogTextB[];
    public static String dialogTextC[];
    public static String dialogTextD[];
    public static String dialogTextE[];
    /**
     * Object image ids that loadObjectImages loads for every scene except 0 and 1, only into empty
     * effectImages slots; each id is both the number after t in the file name and the slot index.
     */
    private static final byte sharedObjectIds[] = {
        1, 2, 3, 20, 26, 34, 47, 48, 56, 59, 
        60, 61, 63, 69, 71
    };
    /**
     * Act image ids that loadActImages loads for scenes without a case of their own, only into
     * empty slots. Each id is also its actImages index.
     */
    private static final byte defaultActIds[] = {
        0, 1, 2, 3, 4, 6
    };
    /**
     * Byte offsets in StringData at which loadStringData starts its readStringArray calls; entries
     * 1 to 6 are read, and entry 1, at offset 0, is the start of the file.
     */
    private static final short stringBlockOffsets[] = {
        0, 0, 253, 755, 1413, 2126, 2128
    };
    /**
     * Entry 0 is the prefix that resolvePath adds. Other entries ending in a slash name folders: a
     * file number or name is appended and the result goes through resolvePath, giving for example
     * /res/act/3. Entries beginning with /res/ are whole paths to binary data files, and the
     * loaders open them directly.
     */
    private static final String resourcePaths[] = {
        "/res/", "act/", "back/", "data/", "gm/", "menu/", "project/", "role/", "select/", "tell/", 
        "/res/SpData", "/res/DrawActorData", "/res/DrawOtherData", "/res/OtherData", "/res/StringData", "/res/PersonData", "smallgame/", "tip/", "/res/trackInfor", "house/", 
        "/res/CgInfor", "gameloading/", "treasure/", "armament/", "map/", "worldmap/", "statusBar/", "head/", "music/", "armLevel/", 
        "pet/", "demo/", "/res/effectData", "rollmap/", "blade/", "load/", "gameCg/", "task/", "ArmLevel/", "shop/", 
        "logo/", "logonew/"
    };
    /**
     * Mode for run(): 0 loads the scene in GameCanvas.gameState, 16 loads scene 1, and any other
     * value only toggles loadFinished.
     */
    public static int loadState = -1;
    /**
     * Set by the constructor and used by every image and map loader, which write straight into the
     * canvas's slots, so a ResourceLoader must be constructed before those loaders run.
     */
    public static GameCanvas mainCanvas;
    /**
     * Player for /res/music/music.mid, replaced on each loadMusic and driven by playMusic and
     * stopMusic; midiPlayer, below, is a separate player for /res/sound.mid.
     */
    public static Player musicPlayer;
    /**
     * Last constructed loader; startLoading always starts its thread on this object, not on the
     * receiver.
     */
    public static ResourceLoader instance;
    public static Player midiPlayer = null;
    /**
     * Read only by stopMidi, which does nothing while it is false; no code in this class assigns
     * it.
     */
    public static boolean musicPlaying;
    /**
     * Source colours as 0xRRGGBB for loadColoredImage. Row n pairs with replacementColors[n]: a palette
     * colour equal to an entry here is replaced by the replacementColors entry at the same index, so paired
     * rows must have equal length. Row 0 is empty. loadBlockImages picks rows 1, 3, 4 and 5 by
     * scene index.
     */
    public int sourceColors[][] = {
new int[0], {
5251072, 16298088, 16293912, 14731376, 16316608, 7348224, 11026432, 14702608, 16316440, 12079104, 
    6825984, 14704648, 4200464, 8925192, 15237144, 11024408, 5775376, 12603424, 7346176, 15249488, 
    15226880, 14714928, 15235104, 16316416, 4200456, 14719040, 16316520, 13930839, 15585175, 13140024, 
    13604972, 16118744, 14200928, 13144136, 15301143, 15301399, 7942160, 8927248, 11026464, 12599328, 
    7876624, 16283648, 14211208, 12630136, 15268000, 15263888, 14737544, 16304144, 14727272, 16285728, 
    13656088, 15757328, 14710832, 4204584, 11554840, 8925208, 6301720, 15769640, 16308304, 15239192, 
    15247456, 15790216, 12613656, 16314584, 9653014, 5582109, 7026460, 7487267, 2101256, 11560976, 
    3020562, 9981968, 8536094, 6301712, 13135936, 7555116, 11421458, 4726808, 3153944, 2103320, 
    10968879, 12746025, 8801831, 14196760, 10122584, 15245336, 8345403, 16316007, 16313443, 9461776, 
    15255592, 9917739, 11626029, 13389063, 9842710, 10236160, 14578448, 16248584, 16758016, 14572040, 
    6560267, 14386438, 13921543, 11505017, 13811118, 7538688, 8524032, 4206648, 12727304, 12134154
}, {
3680264, 4732944, 14526576, 16768377, 15908723, 13215325, 12224585, 10711095, 9467936, 10518576, 
    5783568, 9858608, 10714448, 8543273, 8546345, 12038296, 12099664, 12628072, 6836248, 11046976, 
    2368025, 13020286, 16043651, 16316608, 9463840, 7886880, 3547712, 15907713, 15705151, 16703110, 
    3550514, 15585175, 16430452, 14207104, 15259792, 6638361, 5521693, 1648153, 16316648, 14986093, 
    16767899, 16773253, 14714704, 9013367, 10642211, 13930839, 14323524, 4340550, 10263677, 7832413, 
    4141856, 5599060, 4611898, 13329152, 11554840, 15769640, 15247456, 15790216, 16314584, 16308304, 
    6301712, 13135936, 8925208, 4726808, 3153944, 2103320
}, {
14608889, 4485047, 9347290, 8031435, 1524871, 1453171, 3036574, 9747183, 16318457, 10799025, 
    15007725, 12969684, 10533038, 11190440, 13820104, 14872792, 12243128, 9877226, 9543824, 7897480, 
    12571378, 12107912, 13624055, 15792375, 11388911, 10533030, 6709368, 8953944, 14807255, 14807511, 
    14676438, 15069660, 14610901, 13754568, 9480350, 13953208, 2119768, 5007458, 1583136, 5791832
}, {
3676160, 16281632, 16267296, 7346200, 15743008, 4722688, 3672064, 2099200, 7348224, 8921088, 
    9447424, 2623488, 16300096, 15216656, 6297600, 13643800, 8921112, 5249048, 15751200, 4198400, 
    11544600, 8398872, 7352344, 5773336, 1581056, 6297624, 5253144, 5773320, 10496024, 13119512, 
    2639896, 6840408, 7895144, 11034688, 9449488, 8945784, 4745264, 10000520, 11051160, 9474176, 
    11579552, 8407080, 6850608, 5787720, 9977896, 8427584, 11556904, 6320176, 4735032, 6848568, 
    6299656, 12601360, 16310456, 15239256, 8398856, 12611664, 11026448, 9975824, 5251088, 7354392, 
    6301712, 9453600, 6830112, 11030584, 12081200, 15749136, 2625536, 11022336, 13664344, 14170112
}, {
7356512, 9457776, 6303824, 4198448, 5251136, 3145760, 14717104, 11563152, 1581112, 7364688, 
    8941656, 2101256, 12624000, 14200936, 11569240, 9459784, 3166296, 15790296, 15780000
}
    };
    /**
     * Replacement colours, matched index for index with the same row of sourceColors.
     */
    public int replacementColors[][] = {
new int[0], {
2174767, 11126977, 9550496, 11391937, 15530213, 3094072, 4612192, 6455942, 13955488, 5141102, 
    2833724, 6457736, 2106408, 3754831, 7709593, 4872803, 2699318, 6058616, 3092532, 10143157, 
    6325637, 8299933, 7707800, 13824150, 1909799, 9089446, 14677185, 9283491, 12704465, 7903377, 
    9939624, 15332846, 10272689, 8692634, 7511703, 7577496, 3688010, 4084052, 5267560, 5727859, 
    3622474, 7446934, 12180680, 10599854, 14480856, 13429457, 12510414, 11522973, 10799033, 8169378, 
    6521988, 7248278, 7903640, 3026483, 5599088, 4082258, 3225662, 9354150, 12968119, 7841948, 
    10403510, 14217422, 6787461, 15332591, 4940641, 3291452, 3884873, 4345680, 1119510, 5931382, 
    1776928, 5007460, 4543830, 3029308, 7769230, 4806230, 5203818, 2632752, 2172198, 1710620, 
    6321525, 7378315, 5202015, 8107677, 7635327, 8829344, 5792868, 14611392, 14085567, 5206629, 
    10933158, 5728874, 6651516, 5600375, 4345688, 4280659, 6985358, 13298585, 10733718, 6194308, 
    2764856, 7120017, 6459527, 9410712, 12436676, 3154474, 3550774, 3487035, 5266790, 5066844
}, {
3672840, 4724240, 14512249, 16747641, 15889267, 13198685, 12208462, 10696511, 9450784, 10501424, 
    5772560, 9842992, 10702933, 8530219, 8532777, 12033432, 12083536, 12614504, 6823960, 11030848, 
    2366233, 13009278, 16026243, 16307904, 9446688, 7873312, 2368064, 15892875, 15679300, 16684678, 
    3484982, 15571863, 16413827, 14193536, 15246224, 6626585, 5513245, 2172441, 16314088, 14970230, 
    16752539, 16754565, 14700655, 9010551, 10625839, 13916008, 14304339, 3881798, 10258813, 8616029, 
    4136992, 6647636, 6053690, 13303831, 11540539, 15738920, 15229034, 15774088, 16309720, 16282448, 
    6295592, 13123681, 8919107, 4724781, 3151902, 2103325
}, {
15856357, 9804385, 12502689, 11384462, 6777395, 5331757, 8094026, 14080171, 16644859, 12496304, 
    16313326, 14536142, 11708070, 12234422, 14339802, 15392490, 13287110, 13751467, 10261657, 8684412, 
    14935500, 10983090, 15592665, 16184306, 14474942, 11708074, 6976102, 8743565, 15326696, 15392233, 
    15392232, 15458795, 15391976, 14339801, 10655382, 14271708, 4864814, 6379091, 2366492, 6183516
}, {
2892811, 13346125, 13337933, 6109994, 12878155, 3745295, 2890507, 1642758, 5783319, 7031068, 
    7491870, 2036744, 13750118, 12286525, 4994324, 11104062, 7358767, 4468259, 12883019, 3285773, 
    9461304, 6966061, 6113578, 4862245, 923910, 5322023, 4470563, 4665624, 8607540, 10710333, 
    2244130, 6578779, 7435371, 9600085, 7689771, 8684155, 4086843, 9540747, 10789531, 9014403, 
    11119779, 7167290, 5338434, 5526091, 8414015, 6718802, 9665092, 5005885, 4473403, 5599559, 
    5060890, 10188597, 15395013, 13282934, 6769441, 11046759, 8939824, 8084780, 4338461, 6114602, 
    5193248, 7888695, 5851951, 9466703, 10190156, 12685119, 2038024, 8740643, 12033905, 11237165
}, {
5521520, 7688336, 4468832, 2363456, 3416144, 1310768, 13013216, 9793712, 1587250, 7360605, 
    8935532, 2099222, 12615834, 14182535, 11556985, 9455738, 3168315, 15784664, 15769793
}
    };
    /**
     * Contents of the data file being parsed, filled by readFully and walked by the read helpers,
     * then set to null after a load completes. It and readPos are shared by every binary loader,
     * so two of them must not run at the same time.
     */
    public byte buffer[];
    /**
     * Cursor into buffer: reset to 0 before each file's header is read, then moved by seekSection
     * and advanced by each read helper.
     */
    public int readPos;
    /**
     * Row 0 holds the source colours. Rows 1 and 2 hold the replacements used for armorImageA and
     * armorImageB.
     */
    public int colorTable[][] = {
        {
            16561408, 65535, 16610304, 15089408, 16773120, 11403264, 6422528, 65535, 16777113, 65535
        }, {
            6344944, 61680, 5288176, 4231408, 7401712, 4223216, 998061, 61680, 15790320, 45296
        }, {
            11385855, 53759, 9211903, 7564287, 12440063, 3473639, 4456654, 59135, 13559551, 36863
        }
    };
    /**
     * Act image 1 recoloured from colorTable row 0 to row 1 (A) or row 2 (B). loadActImages
     * rebuilds both on every game image load.
     */
    public static Image armorImageA;
    public static Image armorImageB;
    /**
     * Indexed by PlayerActor.roleIndex in loadPlayerImage, so roleIndex must stay between 0 and
     * 2. The chosen value names the image "t<value>" and is also its objectImages slot.
     */
    public byte roleImageIds[];


    /**
     * Registers this object as the shared instance and caches the GameCanvas singleton used by
     * every loader.
     */
    public ResourceLoader()
    {
        // Role 0 loads image t58, role 1 loads t44 and role 2 loads t45.
        roleImageIds = (new byte[] {
            58, 44, 45
        });
        // GameCanvas.getInstance() must already return the canvas here, because it is cached once
        // for all later loads.
        mainCanvas = GameCanvas.getInstance();
        instance = this;
    }

    /**
     * Records the mode and runs run() on a new thread, returning at once. run() sets
     * GameCanvas.loadFinished to false at its start and back to true when it finishes.
     */
    public final void startLoading(int mode)
    {
        // run() reads loadState on the new thread, so the mode is set before the thread starts; a
        // second call before run() reads it would overwrite the mode.
        loadState = mode;
        (new Thread(instance)).start();
    }

    /**
     * Reads the dialog strings and then prepares the sound.mid player; each step catches its own
     * errors, so a failure in the first does not stop the second.
     */
    public final void init()
    {
        loadStringData();
        loadMidi();
    }

    /**
     * Loads both logo sets. A PNG that fails to decode leaves its slot null, while an error thrown
     * while reading the bytes reaches the caller and stops the loop.
     */
    public static final void loadTitleImages()
    {
        for(int i = 0; i < titleImages.length; i++)
        {
            // For i = 2 the path is /res/logo/2; loadPngBytes adds the .png suffix.
            String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[40])).append(i).toString());
            titleImages[i] = loadImage(path);
        }

        for(int i = 0; i < logoImages.length; i++)
        {
            // For i = 5 the path is /res/logonew/logo5.
            String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[41])).append("logo").append(i).toString());
            logoImages[i] = loadImage(path);
        }

    }

    /**
     * Creates the player for /res/sound.mid only once: while midiPlayer is set, later calls return
     * at once, and stopMidi clears it so that the next call rebuilds it.
     */
    public static final void loadMidi()
    {
        System.out.println("loadMusicG..............");
        try
        {
            if(midiPlayer != null)
                return;
            DataInputStream datainputstream;
            // The resource is opened through the String class with an absolute path, and the
            // player is realized and prefetched while the stream is still open; the stream is
            // closed only after that.
            midiPlayer = Manager.createPlayer(datainputstream = new DataInputStream("".getClass().getResourceAsStream("/res/sound.mid")), "audio/midi");
            midiPlayer.realize();
            midiPlayer.prefetch();
            if(midiPlayer == null) return;
            datainputstream.close();
            System.gc();
        }
        catch(Exception exception)
        {
            // An exception from realize or prefetch leaves midiPlayer holding the new player, so
            // later calls return early without retrying.
            System.out.println(new StringBuffer("loadMusicG er: ").append(exception).toString());
        }
    }

    /**
     * Starts /res/sound.mid looping without end; requires loadMidi to have set midiPlayer.
     */
    public static final void playMidi()
    {
        try
        {
            // A player that is already running is left alone instead of being restarted.
            if(midiPlayer.getState() == Player.STARTED)
            {
                return;
            } else
            {
                System.out.println("startMusicG.............");
                midiPlayer.setLoopCount(-1);
                midiPlayer.start();
                return;
            }
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
        
    }

    /**
     * Does nothing unless musicPlaying is true. The player is closed and dropped after stopping, so
     * the next loadMidi builds a new one.
     */
    public static final void stopMidi()
    {
        try
        {
            if(!musicPlaying) return;
            System.out.println("stopMusicG.............");
            midiPlayer.stop();
            midiPlayer.close();
            midiPlayer = null;
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
    }

    /**
     * Sets the scene image named by otherIds[scene][0]. Scenes 24–35 and 44–47 have their PNG
     * palette swapped with a sourceColors/replacementColors row before decoding.
     */
    public final void loadBlockImages(int scene)
    {
        switch(scene)
        {
        default:
            // Scenes without recolouring load /res/<id> directly, with no folder: id 5 gives
            // /res/5.png.
            mainCanvas.tileSheet = loadImage(resolvePath(String.valueOf(otherIds[scene][0])));
            break;

        case 44:
        case 45:
        case 46:
        case 47:
            // Scenes 44 to 47 swap colours with row 5, 24 to 27 with row 1, 28 to 31 with row 3
            // and 32 to 35 with row 4. The false argument asks for pairwise replacement rather
            // than a fill.
            mainCanvas.tileSheet = loadColoredImage(resolvePath(String.valueOf(otherIds[scene][0])), sourceColors[5], replacementColors[5], false);
            break;

        case 24:
        case 25:
        case 26:
        case 27:
            mainCanvas.tileSheet = loadColoredImage(resolvePath(String.valueOf(otherIds[scene][0])), sourceColors[1], replacementColors[1], false);
            break;

        case 28:
        case 29:
        case 30:
        case 31:
            mainCanvas.tileSheet = loadColoredImage(resolvePath(String.valueOf(otherIds[scene][0])), sourceColors[3], replacementColors[3], false);
            break;

        case 32:
        case 33:
        case 34:
        case 35:
            mainCanvas.tileSheet = loadColoredImage(resolvePath(String.valueOf(otherIds[scene][0])), sourceColors[4], replacementColors[4], false);
            break;
        }
        // The sheet is cut into 16-pixel tiles, so a 160-pixel-wide sheet gives tilesPerRow 10.
        mainCanvas.tilesPerRow = (byte)(mainCanvas.tileSheet.getWidth() / 16);
        // otherIds[scene] layout: [0] is the scene image, then background layer image ids, and a
        // last value handed to initRollMap. A -1 in [1] means the scene has no layers.
        if(otherIds[scene].length > 1)
            switch(otherIds[scene][1])
            {
            default:
                int layerCount;
                // Example: {5, 7, 8, 3} gives layerCount = 2 layers loaded from "back/7" and
                // "back/8", and 3 becomes mainCanvas.rollMapRow.
                mainCanvas.mapImages = new Image[layerCount = otherIds[scene].length - 2];
                // All seven per-layer arrays get one slot per layer. Only the images are filled in
                // this method, and the other arrays start at zero.
                mainCanvas.layerWidths = new short[layerCount];
                mainCanvas.layerDrawX = new short[layerCount];
                mainCanvas.layerY = new short[layerCount];
                mainCanvas.layerScroll = new short[layerCount];
                mainCanvas.layerPinned = new short[layerCount];
                mainCanvas.layerSpeeds = new byte[layerCount];
                mainCanvas.layerAutoScroll = new byte[layerCount];
                mainCanvas.rollMapRow = otherIds[scene][layerCount + 1];
                // Entries 1 to length-2 are background image ids read from /res/back/<id>; entry i
                // goes to mapImages[i-1].
                for(int i = 1; i < otherIds[scene].length - 1; i++)
                {
                    String path = new StringBuffer(String.valueOf(resourcePaths[2])).append(otherIds[scene][i]).toString();
                    mainCanvas.mapImages[i - 1] = loadImage(resolvePath(path));
                }

                // A roll-map row of -1 means the scene has no roll map.
                if(mainCanvas.rollMapRow != -1)
                {
                    mainCanvas.initRollMap(mainCanvas.rollMapRow, scene);
                }
                break;

            case -1:
                break;
            }
        // Scene 1 also fills every dashImages slot from /res/gameCg/0 upward.
        if(scene == 1)
            for(int i = 0; i < mainCanvas.dashImages.length; i++)
            {
                String path = new StringBuffer(String.valueOf(resourcePaths[36])).append(i).toString();
                mainCanvas.dashImages[i] = loadImage(resolvePath(path));
            }

    }

    /**
     * Adds the /res/ prefix, so back/7 becomes /res/back/7; where an image is meant, loadPngBytes
     * adds .png later.
     */
    public static final String resolvePath(String name)
    {
        return new StringBuffer(String.valueOf(resourcePaths[0])).append(name).toString();
    }

    /**
     * Reads SpData for a scene. The header holds 20 absolute section offsets, and only some
     * sections are read. Each section is looked up per scene through seekSection, so a scene
     * without data there leaves the field null. step marks progress and is printed on failure.
     * Fields assigned before a failure keep their new values, and the rest keep what the previous
     * load left.
     */
    public final void loadObjectData(int scene)
    {
        System.out.println(" <loadObjectData>");
        int step = 0;
        try
        {
            readPos = 0;
            // resourcePaths[10] is /res/SpData, opened by absolute path.
            InputStream inputstream = Runtime.getRuntime().getClass().getResourceAsStream(resourcePaths[10]);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            // The buffer is sized from available() and filled by readFully; all section reads then
            // work on this in-memory copy.
            buffer = new byte[datainputstream.available()];
            datainputstream.readFully(buffer);
            step = 1;
            // The header is 20 big-endian ints at the start of the file, each an absolute position
            // in buffer.
            int sectionOffsets[] = new int[20];
            for(int i = 0; i < sectionOffsets.length; i++)
                sectionOffsets[i] = readBufferInt();

            step = 2;
            // objectTable comes from section 0; for this and every later section, seekSection
            // picks the scene's slice.
            objectTable = readShort2(scene, sectionOffsets[0]);
            step = 3;
            entryPoints = readIntArray(scene, sectionOffsets[1]);
            objectMapC = readShort2(scene, sectionOffsets[5]);
            objectMapA = readShort2(scene, sectionOffsets[6]);
            step = 4;
            objectMapE = readShort2(scene, sectionOffsets[7]);
            step = 6;
            objectMapF = readShort2(scene, sectionOffsets[9]);
            step = 7;
            objectMapK = readShort2(scene, sectionOffsets[11]);
            step = 8;
            objectMapD = readShort2(scene, sectionOffsets[13]);
            step = 9;
            objectMapG = readShort2(scene, sectionOffsets[14]);
            step = 10;
            objectMapB = readShort2(scene, sectionOffsets[15]);
            step = 12;
            objectMapH = readShort2(scene, sectionOffsets[17]);
            step = 13;
            objectMapI = readShort2(scene, sectionOffsets[18]);
            step = 14;
            objectMapJ = readShort2(scene, sectionOffsets[19]);
            step = 15;
            // Releasing the buffer lets the file's bytes be collected once all sections are
            // parsed.
            buffer = null;
            datainputstream.close();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("loadObjectData error ex = ").append(exception).append(" debug = ").append(step).toString());
        }
    }

    /**
     * Reads trackInfor for a scene. Its header holds three section offsets, for trackTable,
     * trackGridA and trackRoutes.
     */
    public final void loadTrackData(int scene)
    {
        int step = 0;
        try
        {
            readPos = 0;
            // resourcePaths[18] is /res/trackInfor.
            InputStream inputstream = Runtime.getRuntime().getClass().getResourceAsStream(resourcePaths[18]);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            buffer = new byte[datainputstream.available()];
            datainputstream.readFully(buffer);
            int sectionOffsets[] = new int[3];
            for(int i = 0; i < sectionOffsets.length; i++)
                sectionOffsets[i] = readBufferInt();

            // All three sections are split by scene, so each field is null for a scene that has no
            // data in its section.
            trackTable = readShort2(scene, sectionOffsets[0]);
            trackGridA = readShort3b(scene, sectionOffsets[1]);
            trackRoutes = readShort3b(scene, sectionOffsets[2]);
            buffer = null;
            datainputstream.close();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("loadTrackData error ex = ").append(exception).append(" debug = ").append(step).toString());
        }
    }

    /**
     * flag picks the part of /res/DrawActorData to read: false reads sections 0, 1, 2, 4 and 5,
     * true reads only section 3. None of these sections is split by scene, and fields of the part
     * not read keep their earlier values.
     */
    public final void loadDrawActorData(boolean flag)
    {
        System.out.println(" <loadDrawActorData> ");
        try
        {
            readPos = 0;
            InputStream inputstream = Runtime.getRuntime().getClass().getResourceAsStream(resourcePaths[11]);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            buffer = new byte[datainputstream.available()];
            datainputstream.readFully(buffer);
            int sectionOffsets[] = new int[6];
            for(int i = 0; i < sectionOffsets.length; i++)
                sectionOffsets[i] = readBufferInt();

            if(!flag)
            {
                actorGridA = readShort3b(-1, sectionOffsets[0]);
                actorGridB = readShort3b(-1, sectionOffsets[1]);
                actorGridC = readShort3b(-1, sectionOffsets[2]);
            } else
            {
                // Section 3 uses readShort3c, whose inner lengths are 16-bit.
                actorGridD = readShort3c(-1, sectionOffsets[3]);
            }
            if(!flag)
            {
                actorGridE = readShort3b(-1, sectionOffsets[4]);
                actorGridF = readShort3c(-1, sectionOffsets[5]);
            }
            buffer = null;
            datainputstream.close();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("loadDrawData error ex = ").append(exception).toString());
        }
    }

    /**
     * step marks how far loading got and is printed on failure; 20 means every section was read.
     */
    public final void loadDrawData()
    {
        System.out.println(" <loadDrawData> ");
        int step = 0;
        try
        {
            readPos = 0;
            InputStream inputstream = Runtime.getRuntime().getClass().getResourceAsStream(resourcePaths[12]);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            step = 1;
            buffer = new byte[datainputstream.available()];
            step = 2;
            datainputstream.readFully(buffer);
            step = 3;
            int sectionOffsets[] = new int[12];
            step = 4;
            for(int i = 0; i < sectionOffsets.length; i++)
                sectionOffsets[i] = readBufferInt();

            step = 5;
            // Every section here is shared by all scenes, so each reader starts right at its
            // section offset.
            frameSequences = readShort3(-1, sectionOffsets[0]);
            drawGridA = readShort3b(-1, sectionOffsets[1]);
            drawGridD = readShort3b(-1, sectionOffsets[2]);
            mechanismSizes = readShort2(-1, sectionOffsets[3]);
            drawTableB = readShort2(-1, sectionOffsets[4]);
            bodySizes = readByte2(-1, sectionOffsets[5]);
            bodyOffsetsX = readByte2(-1, sectionOffsets[6]);
            step = 6;
            attackBoxIds = readByte3(-1, sectionOffsets[7]);
            drawGridB = readShort3b(-1, sectionOffsets[8]);
            attackBoxSets = readByte2(-1, sectionOffsets[9]);
            // Sections 10 and 11 use readShort3c, so their innermost arrays may hold more than 255
            // values.
            drawGridC = readShort3c(-1, sectionOffsets[10]);
            attackBoxes = readShort3c(-1, sectionOffsets[11]);
            buffer = null;
            datainputstream.close();
            step = 20;
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("loadDrawData error ex = ").append(exception).append("          debug = ").append(step).toString());
        }
    }

    /**
     * Builds a three-level table whose outer count is an unsigned byte and whose middle and inner
     * counts are signed 16-bit values. A negative count in the data throws, and the calling
     * loader's catch logs it.
     */
    private short[][][] readShort3(int scene, int offset)
    {
        if(!seekSection(scene, offset))
        {
            return null;
        }
        // Example: the bytes 01, 00 02, 00 01, 00 05, 00 00 give one row of two cells, {5} and an
        // empty one.
        short table[][][] = new short[readUnsignedByte()][][];
        for(int i = 0; i < table.length; i++)
        {
            table[i] = new short[readShort()][];
            for(int j = 0; j < table[i].length; j++)
            {
                table[i][j] = new short[readShort()];
                for(int k = 0; k < table[i][j].length; k++)
                    table[i][j][k] = readShort();

            }

        }

        return table;
    }

    /**
     * flag splits /res/OtherData in two: true reads sections 1, 2, 6, 7, 10, 17 and 21, and false
     * reads 0, 4, 5, 8, 11, 12, 13 and 16. Fields of the other part keep their values. None of
     * these sections is split by scene.
     */
    public final void loadOtherData(boolean flag)
    {
        System.out.println(" <loadOtherData> ");
        try
        {
            readPos = 0;
            InputStream inputstream = Runtime.getRuntime().getClass().getResourceAsStream(resourcePaths[13]);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            buffer = new byte[datainputstream.available()];
            datainputstream.readFully(buffer);
            // The header holds 22 section offsets.
            int sectionOffsets[] = new int[22];
            for(int i = 0; i < sectionOffsets.length; i++)
            {
                sectionOffsets[i] = readBufferInt();
            }

            if(!flag)
            {
                otherBytesE = readByte2(-1, sectionOffsets[0]);
                directionTable = readByteArray(-1, sectionOffsets[4]);
                actImageScenes = readByte2(-1, sectionOffsets[5]);
            }
            if(flag)
            {
                otherIds = readByte2(-1, sectionOffsets[1]);
                otherTableE = readShort2(-1, sectionOffsets[2]);
                // Sections 6 and 21 use readShort2b, whose row lengths are 16-bit.
                otherTableA = readShort2b(-1, sectionOffsets[6]);
                effectGrid = readShort3b(-1, sectionOffsets[7]);
                otherBytesB = readByte2(-1, sectionOffsets[10]);
                readByte2b(-1, sectionOffsets[17]);
                otherTableB = readShort2b(-1, sectionOffsets[21]);
            }
            if(!flag)
            {
                otherTableD = readShort2b(-1, sectionOffsets[8]);
                otherBytesA = readByte2(-1, sectionOffsets[11]);
                sceneObjectIds = readByte2(-1, sectionOffsets[12]);
                otherBytesC = readByte2(-1, sectionOffsets[13]);
                otherTableC = readShort2(-1, sectionOffsets[16]);
            }
            buffer = null;
            datainputstream.close();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("loadOtherData error ex = ").append(exception).toString());
        }
    }

    public final void loadEffectData()
    {
        System.out.println(" <loadEffectData> ");
        try
        {
            readPos = 0;
            InputStream inputstream = Runtime.getRuntime().getClass().getResourceAsStream(resourcePaths[32]);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            buffer = new byte[datainputstream.available()];
            datainputstream.readFully(buffer);
            // The header is a single offset, for the one section in this file.
            int sectionOffsets[] = new int[1];
            for(int i = 0; i < sectionOffsets.length; i++)
                sectionOffsets[i] = readBufferInt();

            readByte2b(-1, sectionOffsets[0]);
            buffer = null;
            datainputstream.close();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("loadEffectData error ex = ").append(exception).toString());
        }
    }

    /**
     * Reads the scene-independent tables from /res/PersonData, whose header holds five offsets.
     */
    public final void loadPersonData()
    {
        System.out.println(" <loadPersonData> ");
        try
        {
            readPos = 0;
            InputStream inputstream = Runtime.getRuntime().getClass().getResourceAsStream(resourcePaths[15]);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            buffer = new byte[datainputstream.available()];
            datainputstream.readFully(buffer);
            int sectionOffsets[] = new int[5];
            for(int i = 0; i < sectionOffsets.length; i++)
                sectionOffsets[i] = readBufferInt();

            personGridA = readShort3b(-1, sectionOffsets[0]);
            personGridB = readShort3b(-1, sectionOffsets[1]);
            // Section 2 is the only four-level table, read with readShort4.
            animFrames = readShort4(-1, sectionOffsets[2]);
            personTable = readShort2(-1, sectionOffsets[3]);
            buffer = null;
            datainputstream.close();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("loadPersonData error ex = ").append(exception).toString());
        }
    }

    /**
     * Opens resource path, skips offset bytes, then reads a 16-bit count and that many strings in
     * DataInputStream.readUTF format. Returns null on any failure.
     */
    public static final String[] readStringArray(String path, int offset)
    {
        try
        {
            DataInputStream datainputstream;
            (datainputstream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path))).skip(offset);
            // The count is a signed 16-bit value; a negative count throws, and the method then
            // returns null.
            String strings[] = new String[datainputstream.readShort()];
            for(int i = 0; i < strings.length; i++)
                strings[i] = datainputstream.readUTF();

            datainputstream.close();
            return strings;
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("Read Dialog Error: ").append(exception).append(" path = ").append(path).toString());
        }
        return null;
    }

    /**
     * Each block starts at its entry in stringBlockOffsets. A block that fails to read leaves null
     * in its field, and the later blocks are still read.
     */
    public final void loadStringData()
    {
        try
        {
            String path;
            // resourcePaths[14] is /res/StringData. Its first block, at offset 0, goes to
            // dialogTextB, and path is reused for the later blocks.
            dialogTextB = readStringArray(path = resourcePaths[14], stringBlockOffsets[1]);
            dialogTextA = readStringArray(path, stringBlockOffsets[2]);
            dialogTextC = readStringArray(path, stringBlockOffsets[3]);
            // Block 4 is handed to ImageDraw.setTaskTexts instead of being kept here.
            ImageDraw.setTaskTexts(readStringArray(path, stringBlockOffsets[4]));
            dialogTextD = readStringArray(path, stringBlockOffsets[5]);
            dialogTextE = readStringArray(path, stringBlockOffsets[6]);
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("loadStringData error ex = ").append(exception).toString());
        }
    }

    /**
     * Builds a new musicPlayer for /res/music/music.mid, which playMusic then starts.
     */
    private final void loadMusic()
    {
        InputStream inputstream = null;
        inputstream = getClass().getResourceAsStream(resolvePath(new StringBuffer(String.valueOf(resourcePaths[28])).append("music.mid").toString()));
        try
        {
            // A player from an earlier load is closed. The new one is created from the stream,
            // realized and prefetched before the stream is closed.
            if(musicPlayer != null) musicPlayer.close();
            musicPlayer = Manager.createPlayer(inputstream, "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            inputstream.close();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("loadMusic = ").append(exception).toString());
        }
    }

    /**
     * Requires loadMusic to have created musicPlayer. -1 loops without end. mainCanvas.musicOn
     * is set only when start succeeds.
     */
    public final void playMusic()
    {
        try
        {
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
            mainCanvas.musicOn = true;
            System.out.println(new StringBuffer("player   ").append(mainCanvas.musicOn).toString());
        }
        catch(MediaException mediaexception)
        {
            System.out.println(new StringBuffer("playeMusic = ").append(mediaexception).toString());
        }
    }

    /**
     * flag true also clears mainCanvas.musicOn. flag false only stops playback.
     */
    public final void stopMusic(boolean flag)
    {
        try
        {
            musicPlayer.stop();
            if(!flag) return;
            mainCanvas.musicOn = false;
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("stopMusic = ").append(exception).toString());
        }
    }

    /**
     * Reads an unsigned-byte count followed by that many big-endian ints, or returns null when the
     * scene has no data in this section.
     */
    private int[] readIntArray(int scene, int offset)
    {
        if(!seekSection(scene, offset))
        {
            return null;
        }
        int values[] = new int[readUnsignedByte()];
        for(int i = 0; i < values.length; i++)
            values[i] = readBufferInt();

        return values;
    }

    /**
     * Reads an unsigned-byte count followed by that many signed bytes, or null when the scene has
     * no data in this section.
     */
    public final byte[] readByteArray(int scene, int offset)
    {
        if(!seekSection(scene, offset))
        {
            return null;
        }
        byte values[] = new byte[readUnsignedByte()];
        for(int i = 0; i < values.length; i++)
            values[i] = readByte();

        return values;
    }

    /**
     * Reads a four-level table in which the count at each of the four levels is one unsigned byte.
     */
    private short[][][][] readShort4(int scene, int offset)
    {
        if(!seekSection(scene, offset))
        {
            return null;
        }
        // Layout: a count, then for each entry its own count, down to the shorts. Example: 01, 01,
        // 01, 02, 00 03, 00 04 gives {{{{3, 4}}}}.
        short table[][][][] = new short[readUnsignedByte()][][][];
        for(int i = 0; i < table.length; i++)
        {
            table[i] = new short[readUnsignedByte()][][];
            for(int j = 0; j < table[i].length; j++)
            {
                table[i][j] = new short[readUnsignedByte()][];
                for(int k = 0; k < table[i][j].length; k++)
                {
                    table[i][j][k] = new short[readUnsignedByte()];
                    for(int m = 0; m < table[i][j][k].length; m++)
                        table[i][j][k][m] = readShort();

                }

            }

        }

        return table;
    }

    /**
     * Reads a two-level table of shorts with unsigned-byte counts at both levels.
     */
    private short[][] readShort2(int scene, int offset)
    {
        if(!seekSection(scene, offset))
        {
            return null;
        }
        // Example: 02, 01, 00 07, 00 gives {{7}, {}}, a first row holding 7 and an empty second
        // row.
        short table[][] = new short[readUnsignedByte()][];
        for(int i = 0; i < table.length; i++)
        {
            table[i] = new short[readUnsignedByte()];
            for(int j = 0; j < table[i].length; j++)
                table[i][j] = readShort();

        }

        return table;
    }

    /**
     * Same layout as readShort2, with one signed byte per value.
     */
    private byte[][] readByte2(int scene, int offset)
    {
        if(!seekSection(scene, offset))
        {
            return null;
        }
        byte table[][] = new byte[readUnsignedByte()][];
        for(int i = 0; i < table.length; i++)
        {
            table[i] = new byte[readUnsignedByte()];
            for(int j = 0; j < table[i].length; j++)
                table[i][j] = readByte();

        }

        return table;
    }

    /**
     * Like readByte2, but each row length is a signed 16-bit value, so a row may hold more than
     * 255 bytes.
     */
    private byte[][] readByte2b(int scene, int offset)
    {
        if(!seekSection(scene, offset))
        {
            return null;
        }
        byte table[][] = new byte[readUnsignedByte()][];
        for(int i = 0; i < table.length; i++)
        {
            table[i] = new byte[readShort()];
            for(int j = 0; j < table[i].length; j++)
                table[i][j] = readByte();

        }

        return table;
    }

    /**
     * Like readShort2, but row lengths are signed 16-bit values.
     */
    private short[][] readShort2b(int scene, int offset)
    {
        if(!seekSection(scene, offset))
        {
            return null;
        }
        short table[][] = new short[readUnsignedByte()][];
        for(int i = 0; i < table.length; i++)
        {
            // Example: 01, 01 2C and then 300 shorts give one row of 300 values, a length that
            // readShort2 cannot express.
            table[i] = new short[readShort()];
            for(int j = 0; j < table[i].length; j++)
                table[i][j] = readShort();

        }

        return table;
    }

    /**
     * Reads a three-level table of shorts in which all three counts are unsigned bytes.
     */
    private short[][][] readShort3b(int scene, int offset)
    {
        if(!seekSection(scene, offset))
        {
            return null;
        }
        short table[][][] = new short[readUnsignedByte()][][];
        for(int i = 0; i < table.length; i++)
        {
            table[i] = new short[readUnsignedByte()][];
            for(int j = 0; j < table[i].length; j++)
            {
                table[i][j] = new short[readUnsignedByte()];
                for(int k = 0; k < table[i][j].length; k++)
                    table[i][j][k] = readShort();

            }

        }

        return table;
    }

    /**
     * Like readShort3b, except that the innermost length is a signed 16-bit value.
     */
    private short[][][] readShort3c(int scene, int offset)
    {
        if(!seekSection(scene, offset))
        {
            return null;
        }
        short table[][][] = new short[readUnsignedByte()][][];
        for(int i = 0; i < table.length; i++)
        {
            table[i] = new short[readUnsignedByte()][];
            for(int j = 0; j < table[i].length; j++)
            {
                table[i][j] = new short[readShort()];
                for(int k = 0; k < table[i][j].length; k++)
                    table[i][j][k] = readShort();

            }

        }

        return table;
    }

    /**
     * Three-level byte table with an unsigned-byte count at every level.
     */
    private byte[][][] readByte3(int scene, int offset)
    {
        if(!seekSection(scene, offset))
        {
            return null;
        }
        byte table[][][] = new byte[readUnsignedByte()][][];
        for(int i = 0; i < table.length; i++)
        {
            table[i] = new byte[readUnsignedByte()][];
            for(int j = 0; j < table[i].length; j++)
            {
                table[i][j] = new byte[readUnsignedByte()];
                for(int k = 0; k < table[i][j].length; k++)
                    table[i][j][k] = readByte();

            }

        }

        return table;
    }

    // Moves to a data section; with a scene index, the section's per-scene table decides whether data exists and where it starts
    private boolean seekSection(int scene, int offset)
    {
        // Set first, so both branches start at the section's own offset.
        readPos = offset;
        // -1 means the section is not split by scene, and its data starts right at offset.
        if(scene == -1)
            return true;
        // Per-scene layout: an unsigned byte n, n flag bytes, then n big-endian int offsets
        // counted from the end of that table. Example: with n = 3 at offset, the flags sit at
        // offset+1..offset+3, the offsets at offset+4..offset+15, and the scene's data at
        // offset+16+dataOffsets[scene]. scene must be below n.
        byte flags[] = new byte[readUnsignedByte()];
        for(int i = 0; i < flags.length; i++)
            flags[i] = readByte();

        // A zero flag means the scene has no data: the reader returns null with readPos just past
        // the flags. A scene index at or beyond the flag count throws instead.
        if(flags[scene] == 0)
            return false;
        int dataOffsets[] = new int[flags.length];
        for(int j = 0; j < dataOffsets.length; j++)
            dataOffsets[j] = readBufferInt();

        // readPos now sits just past the offset table, so adding the scene's offset lands on its
        // data.
        readPos += dataOffsets[scene];
        return true;
    }

    private int readBufferInt()
    {
        // Big-endian: bytes 00 00 01 2C give 300. Masking each byte with 0xff keeps a negative
        // byte from spreading its sign into the higher bits.
        return ((buffer[readPos++] & 0xff) << 24) | ((buffer[readPos++] & 0xff) << 16) | ((buffer[readPos++] & 0xff) << 8) | (buffer[readPos++] & 0xff);
    }

    private short readShort()
    {
        // Big-endian, with the sign kept by the cast: bytes FF FE give -2, and 01 2C give 300.
        return (short)(((buffer[readPos++] & 0xff) << 8) | (buffer[readPos++] & 0xff));
    }

    private byte readByte()
    {
        // Signed: a stored 0xFF reads as -1.
        return buffer[readPos++];
    }

    private int readUnsignedByte()
    {
        // Counts are read this way, so a stored 0xFF gives 255 and a count ranges from 0 to 255.
        return buffer[readPos++] & 0xff;
    }

    /**
     * flag true loads the images for state, and flag false sets the same slots to null. Stages
     * without a case return without change. Case 0, case 2's music, and the tip images of case 3
     * ignore flag.
     */
    public final void loadStageImages(int state, boolean flag)
    {
        switch(state)
        {
        case 0:
            loadTitleImages();
            // The soft-key images come from /res/task/ok and /res/task/no.
            String okPath = new StringBuffer(String.valueOf(resourcePaths[37])).append("ok").toString();
            mainCanvas.softKeyImages[0] = loadImage(resolvePath(okPath));
            String noPath = new StringBuffer(String.valueOf(resourcePaths[37])).append("no").toString();
            mainCanvas.softKeyImages[1] = loadImage(resolvePath(noPath));
            mainCanvas.background = loadImage(resolvePath("backGround"));
            // menuArrowImages[j] comes from /res/task/a<j>, for example /res/task/a0.
            for(int j = 0; j < mainCanvas.menuArrowImages.length; j++)
            {
                String path = new StringBuffer(String.valueOf(resourcePaths[37])).append("a").append(j).toString();
                mainCanvas.menuArrowImages[j] = loadImage(resolvePath(path));
            }

            System.out.println("load LOGO");
            break;

        default:
            return;

        case 2:
            // Act image slots 0 and 1 are cleared whatever flag is, and loadMusic replaces the
            // music player.
            mainCanvas.actImages[0] = null;
            mainCanvas.actImages[1] = null;
            loadMusic();
            for(int j = 0; j < mainCanvas.musicImages.length; j++)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[28])).append(j).toString());
                mainCanvas.musicImages[j] = flag ? loadImage(path) : null;
            }

            break;

        case 3:
            String imagePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[27])).append(0).toString());
            mainCanvas.portraitImages[0] = flag ? loadImage(imagePath) : null;
            imagePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[27])).append(1).toString());
            mainCanvas.portraitImages[1] = flag ? loadImage(imagePath) : null;
            imagePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[27])).append(2).toString());
            mainCanvas.portraitImages[2] = flag ? loadImage(imagePath) : null;
            // Each backgroundImages slot k comes from /res/menu/<k>.
            for(int k = 0; k < mainCanvas.backgroundImages.length; k++)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[5])).append(k).toString());
                mainCanvas.backgroundImages[k] = flag ? loadImage(path) : null;
            }

            imagePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[35])).append(0).toString());
            mainCanvas.bgImages[0] = flag ? loadImage(imagePath) : null;
            // Tip images are filled only where null and are not cleared when flag is false.
            for(int l = 0; l < mainCanvas.buttonImages.length; l++)
                if(mainCanvas.buttonImages[l] == null)
                {
                    String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[17])).append(l).toString());
                    mainCanvas.buttonImages[l] = loadImage(path);
                }

            break;

        case 4:
            break;

        case 5:
        case 6:
        case 7:
            // The shared background is loaded only if missing and is not cleared when flag is
            // false.
            if(mainCanvas.background == null)
                mainCanvas.background = loadImage(resolvePath("backGround"));
            String screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(0).toString());
            mainCanvas.uiImages[0] = flag ? loadImage(screenPath) : null;
            screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(3).toString());
            mainCanvas.uiImages[3] = flag ? loadImage(screenPath) : null;
            screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(5).toString());
            mainCanvas.uiImages[5] = flag ? loadImage(screenPath) : null;
            // tileImages[1] comes from /res/gm/1, while slots 2 and 3 come from /res/music/0 and
            // /res/music/1.
            screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(1).toString());
            mainCanvas.tileImages[1] = flag ? loadImage(screenPath) : null;
            screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[28])).append(0).toString());
            mainCanvas.tileImages[2] = flag ? loadImage(screenPath) : null;
            screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[28])).append(1).toString());
            mainCanvas.tileImages[3] = flag ? loadImage(screenPath) : null;
            break;

        case 15:
            // Background slots 1 and 2 come from /res/menu/1 and /res/menu/2, and each bgImages
            // slot j comes from /res/load/<j>.
            String menuPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[5])).append(1).toString());
            mainCanvas.backgroundImages[1] = flag ? loadImage(menuPath) : null;
            menuPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[5])).append(2).toString());
            mainCanvas.backgroundImages[2] = flag ? loadImage(menuPath) : null;
            for(int j = 0; j < mainCanvas.bgImages.length; j++)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[35])).append(j).toString());
                mainCanvas.bgImages[j] = flag ? loadImage(path) : null;
            }

            break;
        }
    }

    /**
     * Loads, or with flag false clears, the images for a room or menu mode. Modes without a case
     * return unchanged, and mode 0 clears its images whatever flag is.
     */
    public final void loadRoomImages(int mode, boolean flag)
    {
        switch(mode)
        {
        default:
            return;

        case 0:
            mainCanvas.tileSheet = null;
            if(mainCanvas.background != null)
                mainCanvas.background = null;
            // Act image slot 9 is kept through mode 0.
            for(int j = 0; j < mainCanvas.actImages.length; j++)
                if(j != 9)
                    mainCanvas.actImages[j] = null;

            for(int j = 0; j < mainCanvas.effectImages.length; j++)
                mainCanvas.effectImages[j] = null;

            for(int j = 0; j < mainCanvas.statusBarImages.length; j++)
                mainCanvas.statusBarImages[j] = null;

            for(int j = 0; j < mainCanvas.buttonImages.length; j++)
                mainCanvas.buttonImages[j] = null;

            for(int j = 0; j < mainCanvas.portraitImages.length; j++)
                mainCanvas.portraitImages[j] = null;

            break;

        case 2:
            // The canvas's titleImages slot j comes from /res/project/<j>.
            for(int j = 0; j < mainCanvas.titleImages.length; j++)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[6])).append(j).toString());
                mainCanvas.titleImages[j] = flag ? loadImage(path) : null;
            }

            break;

        case 20:
        case 21:
            // uiImages 0, 3 and 5 come from task/0, task/3 and task/5; iconImages 0 and 1 come
            // from ArmLevel/0 and ArmLevel/1, slot 2 from task/6, and slots 3 to 6 from ArmLevel/3
            // to ArmLevel/6.
            String levelPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(0).toString());
            mainCanvas.uiImages[0] = flag ? loadImage(levelPath) : null;
            levelPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(3).toString());
            mainCanvas.uiImages[3] = flag ? loadImage(levelPath) : null;
            levelPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(5).toString());
            mainCanvas.uiImages[5] = flag ? loadImage(levelPath) : null;
            levelPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[38])).append(0).toString());
            mainCanvas.iconImages[0] = flag ? loadImage(levelPath) : null;
            levelPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[38])).append(1).toString());
            mainCanvas.iconImages[1] = flag ? loadImage(levelPath) : null;
            levelPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(6).toString());
            mainCanvas.iconImages[2] = flag ? loadImage(levelPath) : null;
            for(int l = 3; l < 7; l++)
            {
                levelPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[38])).append(l).toString());
                mainCanvas.iconImages[l] = flag ? loadImage(levelPath) : null;
            }

            break;

        case 14:
            for(int k = 0; k < mainCanvas.smallGameImages.length; k++)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[16])).append(k).toString());
                mainCanvas.smallGameImages[k] = flag ? loadImage(path) : null;
            }

            break;

        case 26:
            // uiImages 4 and 5 come from task/4 and task/5, and iconImages[0] comes from
            // ArmLevel/0.
            String iconPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(4).toString());
            mainCanvas.uiImages[4] = flag ? loadImage(iconPath) : null;
            iconPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(5).toString());
            mainCanvas.uiImages[5] = flag ? loadImage(iconPath) : null;
            iconPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[38])).append(0).toString());
            mainCanvas.iconImages[0] = flag ? loadImage(iconPath) : null;
            break;

        case 24:
            // uiImages 0 and 3 to 8 come from task/<j>; slots 1 and 2 are skipped.
            for(int j = 0; j < 9; j++)
                if(j != 1 && j != 2)
                {
                    String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(j).toString());
                    mainCanvas.uiImages[j] = flag ? loadImage(path) : null;
                }

            // abilityImages[j] comes from /res/task/skill<j>.
            for(int j = 0; j < mainCanvas.abilityImages.length; j++)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append("skill").append(j).toString());
                mainCanvas.abilityImages[j] = flag ? loadImage(path) : null;
            }

            String armPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[38])).append(0).toString());
            mainCanvas.iconImages[0] = flag ? loadImage(armPath) : null;
            armPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[38])).append(3).toString());
            mainCanvas.iconImages[3] = flag ? loadImage(armPath) : null;
            if(mainCanvas.background == null)
                mainCanvas.background = loadImage(resolvePath("backGround"));
            break;

        case 12:
            // Covers the whole uiImages array, again skipping slots 1 and 2.
            for(int j = 0; j < mainCanvas.uiImages.length; j++)
                if(j != 1 && j != 2)
                {
                    String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(j).toString());
                    mainCanvas.uiImages[j] = flag ? loadImage(path) : null;
                }

            if(mainCanvas.background == null)
                mainCanvas.background = loadImage(resolvePath("backGround"));
            break;

        case 15:
            // uiImages 11 to 13 come from task/11 to task/13.
            String taskPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(11).toString());
            mainCanvas.uiImages[11] = flag ? loadImage(taskPath) : null;
            taskPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(12).toString());
            mainCanvas.uiImages[12] = flag ? loadImage(taskPath) : null;
            taskPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(13).toString());
            mainCanvas.uiImages[13] = flag ? loadImage(taskPath) : null;
            break;

        case 10:
            // Slot sources: uiImages 0, 3 and 5 from task; tileImages 0 to 6 from gm/0 and gm/2 to
            // gm/7, 7 and 8 from ArmLevel/5 and ArmLevel/4, 9 and 10 from gm/8 and gm/9, 11 from
            // task/6, 12 from ArmLevel/1, 13 and 14 from gm/10 and gm/11, 15 from ArmLevel/6, 16
            // from shop/0 and 17 from gm/12; iconImages[3] from ArmLevel/3.
            String tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(0).toString());
            mainCanvas.uiImages[0] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(3).toString());
            mainCanvas.uiImages[3] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(5).toString());
            mainCanvas.uiImages[5] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(0).toString());
            mainCanvas.tileImages[0] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(2).toString());
            mainCanvas.tileImages[1] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(3).toString());
            mainCanvas.tileImages[2] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(4).toString());
            mainCanvas.tileImages[3] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(5).toString());
            mainCanvas.tileImages[4] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(6).toString());
            mainCanvas.tileImages[5] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(7).toString());
            mainCanvas.tileImages[6] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[38])).append(5).toString());
            mainCanvas.tileImages[7] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[38])).append(4).toString());
            mainCanvas.tileImages[8] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(8).toString());
            mainCanvas.tileImages[9] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(9).toString());
            mainCanvas.tileImages[10] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(6).toString());
            mainCanvas.tileImages[11] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[38])).append(1).toString());
            mainCanvas.tileImages[12] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(10).toString());
            mainCanvas.tileImages[13] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(11).toString());
            mainCanvas.tileImages[14] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[38])).append(6).toString());
            mainCanvas.tileImages[15] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[39])).append(0).toString());
            mainCanvas.tileImages[16] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(12).toString());
            mainCanvas.tileImages[17] = flag ? loadImage(tilePath) : null;
            tilePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[38])).append(3).toString());
            mainCanvas.iconImages[3] = flag ? loadImage(tilePath) : null;
            break;

        case 30:
            // Mode 30 takes uiImages 0, 3, 10 and 5 from the task images of the same number and
            // tileImages[1] from gm/1.
            String uiPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(0).toString());
            mainCanvas.uiImages[0] = flag ? loadImage(uiPath) : null;
            uiPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(3).toString());
            mainCanvas.uiImages[3] = flag ? loadImage(uiPath) : null;
            uiPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(10).toString());
            mainCanvas.uiImages[10] = flag ? loadImage(uiPath) : null;
            uiPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(5).toString());
            mainCanvas.uiImages[5] = flag ? loadImage(uiPath) : null;
            uiPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(1).toString());
            mainCanvas.tileImages[1] = flag ? loadImage(uiPath) : null;
            break;

        case 27:
            // armorImages 0 to 2 come from /res/shop/0 to /res/shop/2.
            String shopPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[39])).append(0).toString());
            mainCanvas.armorImages[0] = flag ? loadImage(shopPath) : null;
            shopPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[39])).append(1).toString());
            mainCanvas.armorImages[1] = flag ? loadImage(shopPath) : null;
            shopPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[39])).append(2).toString());
            mainCanvas.armorImages[2] = flag ? loadImage(shopPath) : null;
            break;

        case 7:
            // tileImages 0 and 1 come from gm/0 and gm/1, and slots 2 and 3 from music/0 and
            // music/1.
            String screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(0).toString());
            mainCanvas.uiImages[0] = flag ? loadImage(screenPath) : null;
            screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(3).toString());
            mainCanvas.uiImages[3] = flag ? loadImage(screenPath) : null;
            screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append(5).toString());
            mainCanvas.uiImages[5] = flag ? loadImage(screenPath) : null;
            screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(0).toString());
            mainCanvas.tileImages[0] = flag ? loadImage(screenPath) : null;
            screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[4])).append(1).toString());
            mainCanvas.tileImages[1] = flag ? loadImage(screenPath) : null;
            screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[28])).append(0).toString());
            mainCanvas.tileImages[2] = flag ? loadImage(screenPath) : null;
            screenPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[28])).append(1).toString());
            mainCanvas.tileImages[3] = flag ? loadImage(screenPath) : null;
            break;
        }
    }

    /**
     * Clears room images with flag false and then requests a collection: mode 0 drops the tile
     * sheet, background and act, effect, status bar, button and portrait images, keeping act slot
     * 9, and modes 7 and 2 clear their own slots.
     */
    public final void releaseRoomImages()
    {
        loadRoomImages(0, false);
        loadRoomImages(5, false);
        loadRoomImages(7, false);
        loadRoomImages(1, false);
        loadRoomImages(2, false);
        System.gc();
    }

    /**
     * Drops every act image including slot 9, all blade, effect, ability and ui images and the bar
     * image, then clears the slots of room modes 7 and 2. run() calls it before loading a scene in
     * mode 0.
     */
    public final void clearCache()
    {
        for(int i = 0; i < mainCanvas.actImages.length; i++)
            mainCanvas.actImages[i] = null;

        for(int j = 0; j < mainCanvas.bladeImages.length; j++)
            if(mainCanvas.bladeImages[j] != null)
                mainCanvas.bladeImages[j] = null;

        for(int k = 0; k < mainCanvas.effectImages.length; k++)
            mainCanvas.effectImages[k] = null;

        if(mainCanvas.barImage != null)
            mainCanvas.barImage = null;
        for(int l = 0; l < mainCanvas.abilityImages.length; l++)
            if(mainCanvas.abilityImages[l] != null)
                mainCanvas.abilityImages[l] = null;

        for(int i = 0; i < mainCanvas.uiImages.length; i++)
            if(mainCanvas.uiImages[i] != null)
                mainCanvas.uiImages[i] = null;

        loadRoomImages(7, false);
        loadRoomImages(1, false);
        loadRoomImages(2, false);
    }

    /**
     * Loads all images for a scene. Any exception ends the sequence: groups loaded before it stay,
     * later groups are skipped, and step in the message shows the last group reached. Skill images
     * are not loaded for scene 1.
     */
    private void loadGameImages(int scene)
    {
        System.out.println(" <loadGameImage> ");
        int step = 0;
        try
        {
            loadBloodImage(scene);
            // Needs otherIds, which loadOtherData(true) fills; the new tile sheet and layer images
            // replace the previous scene's.
            loadBlockImages(scene);
            step = 1;
            loadPlayerImage();
            step = 10;
            loadActImages(scene);
            step = 2;
            loadHeadImages(scene);
            step = 4;
            loadTipImages();
            step = 5;
            if(scene != 1)
                loadSkillImages();
            step = 7;
            // Object and person images read sceneObjectIds and actImageScenes, which
            // loadOtherData(false) fills.
            loadObjectImages(scene);
            step = 8;
            loadPersonImages(scene);
            return;
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("loadgame = ").append(exception).append(" sp =  ").append(scene).append("debug =  ").append(step).toString());
        }
    }

    /**
     * Loads head/0 and scene-specific portraits, each only into an empty slot: scene 0 adds heads
     * 1, 2, 6, 7 and 8, scene 10 adds 2 and 4, and scenes 23 and 47 add 1. Other scenes get head/0
     * alone, and no portrait is cleared here.
     */
    private void loadHeadImages(int scene)
    {
        String headPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[27])).append(0).toString());
        if(mainCanvas.portraitImages[0] == null)
            mainCanvas.portraitImages[0] = loadImage(headPath);
        switch(scene)
        {
        case 0:
            byte headIds[] = {
                1, 2, 6, 7, 8
            };
            for(int i = 0; i < headIds.length; i++)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[27])).append(headIds[i]).toString());
                if(mainCanvas.portraitImages[headIds[i]] == null)
                    mainCanvas.portraitImages[headIds[i]] = loadImage(path);
            }

            break;

        case 10:
            String moreHeadsPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[27])).append(2).toString());
            if(mainCanvas.portraitImages[2] == null)
                mainCanvas.portraitImages[2] = loadImage(moreHeadsPath);
            moreHeadsPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[27])).append(4).toString());
            if(mainCanvas.portraitImages[4] == null)
                mainCanvas.portraitImages[4] = loadImage(moreHeadsPath);
            break;

        default:
            break;

        case 19:
        case 31:
            break;

        case 23:
            String secondHeadPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[27])).append(1).toString());
            if(mainCanvas.portraitImages[1] == null)
                mainCanvas.portraitImages[1] = loadImage(secondHeadPath);
            break;

        case 47:
            secondHeadPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[27])).append(1).toString());
            if(mainCanvas.portraitImages[1] == null)
                mainCanvas.portraitImages[1] = loadImage(secondHeadPath);
            break;
        }
    }

    /**
     * Fills each empty buttonImages slot i from /res/tip/<i>; slots already set are kept.
     */
    private void loadTipImages()
    {
        for(int i = 0; i < mainCanvas.buttonImages.length; i++)
            if(mainCanvas.buttonImages[i] == null)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[17])).append(i).toString());
                mainCanvas.buttonImages[i] = loadImage(path);
            }

    }

    /**
     * Each actImageScenes row holds an act image id in [0], followed by the scene indices that use
     * it. Requires loadOtherData(false) to have filled actImageScenes. Matching images are reloaded
     * even when the slot is already set.
     */
    private void loadPersonImages(int scene)
    {
        // Example: a row {3, 12, 20} loads /res/act/3 into actImages[3] when scene is 12 or 20.
        for(int j = 0; j < actImageScenes.length; j++)
            for(int k = 1; k < actImageScenes[j].length; k++)
                if(actImageScenes[j][k] == scene)
                {
                    String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[1])).append(actImageScenes[j][0]).toString());
                    mainCanvas.actImages[actImageScenes[j][0]] = loadImage(path);
                }

    }

    /**
     * Scenes 0 and 1 skip sharedObjectIds. The per-scene list sceneObjectIds[scene] is always
     * reloaded, even into filled slots. Object image files are named "t<id>" directly under /res/.
     */
    private void loadObjectImages(int scene)
    {
        int step = 0;
        try
        {
            System.out.println(new StringBuffer("sp   ").append(scene).toString());
            switch(scene)
            {
            case 0:
            case 1:
                break;

            default:
                // Shared images load only into null slots, so they carry over between scenes until
                // effectImages is cleared.
                for(int k = 0; k < sharedObjectIds.length; k++)
                {
                    String path = resolvePath(new StringBuffer("t").append(sharedObjectIds[k]).toString());
                    if(mainCanvas.effectImages[sharedObjectIds[k]] == null)
                        mainCanvas.effectImages[sharedObjectIds[k]] = loadImage(path);
                }

                break;
            }
            step = 1;
            // Example: sceneObjectIds[7] = {5, 9} loads /res/t5 and /res/t9 into effectImages 5
            // and 9. An id outside effectImages throws, and the catch logs step 1.
            for(int l = 0; l < sceneObjectIds[scene].length; l++)
            {
                String path = resolvePath(new StringBuffer("t").append(sceneObjectIds[scene][l]).toString());
                mainCanvas.effectImages[sceneObjectIds[scene][l]] = loadImage(path);
            }

        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer(" loadObjectImg er = ").append(exception).append(" debug ").append(step).append(" sp = ").append(scene).toString());
        }
    }

    /**
     * Fills each empty statusBarImages slot i from /res/statusBar/<i>.
     */
    private void loadSkillImages()
    {
        for(int i = 0; i < mainCanvas.statusBarImages.length; i++)
        {
            String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[26])).append(i).toString());
            if(mainCanvas.statusBarImages[i] == null)
                mainCanvas.statusBarImages[i] = loadImage(path);
        }

    }

    /**
     * Scenes 11 and 36 to 39 load /res/task/blood into barImage once; other scenes leave it as it
     * is.
     */
    private void loadBloodImage(int scene)
    {
        switch(scene)
        {
        default:
            break;

        case 11:
        case 36:
        case 37:
        case 38:
        case 39:
            String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[37])).append("blood").toString());
            if(mainCanvas.barImage == null)
                mainCanvas.barImage = loadImage(path);
            break;
        }
    }

    /**
     * Blade level n loads "blade/<n-1>" into bladeImages[n-1], so weaponLevels[0] must be at least
     * 1. Example: level 3 loads blade/2 into slot 2.
     */
    private void loadActImages(int scene)
    {
        String bladePath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[34])).append(PlayerActor.weaponLevels[0] - 1).toString());
        if(mainCanvas.bladeImages[PlayerActor.weaponLevels[0] - 1] == null)
            mainCanvas.bladeImages[PlayerActor.weaponLevels[0] - 1] = loadImage(bladePath);
        String actPath = resolvePath(new StringBuffer(String.valueOf(resourcePaths[1])).append(1).toString());
        // Each variant reads act/1 anew and so gets its own byte array, which matters because
        // recolorPng edits the bytes in place.
        armorImageA = loadColoredImage(actPath, colorTable[0], colorTable[1], false);
        armorImageB = loadColoredImage(actPath, colorTable[0], colorTable[2], false);
        switch(scene)
        {
        default:
            for(int i = 0; i < defaultActIds.length; i++)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[1])).append(defaultActIds[i]).toString());
                if(mainCanvas.actImages[defaultActIds[i]] == null)
                    mainCanvas.actImages[defaultActIds[i]] = loadImage(path);
            }

            break;

        // Scene 0 reloads act/0 and act/1 even when their slots are set.
        case 0:
            byte case0Ids[] = {
                0, 1
            };
            for(int i = 0; i < case0Ids.length; i++)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[1])).append(case0Ids[i]).toString());
                mainCanvas.actImages[case0Ids[i]] = loadImage(path);
            }

            break;

        // Scene 1 uses the default ids and, like the default, fills only empty slots.
        case 1:
            byte case1Ids[] = {
                0, 1, 2, 3, 4, 6
            };
            for(int i = 0; i < case1Ids.length; i++)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[1])).append(case1Ids[i]).toString());
                if(mainCanvas.actImages[case1Ids[i]] == null)
                    mainCanvas.actImages[case1Ids[i]] = loadImage(path);
            }

            break;

        // Scene 55 uses the same ids but reloads them even into filled slots.
        case 55:
            byte case55Ids[] = {
                0, 1, 2, 3, 4, 6
            };
            for(int i = 0; i < case55Ids.length; i++)
            {
                String path = resolvePath(new StringBuffer(String.valueOf(resourcePaths[1])).append(case55Ids[i]).toString());
                mainCanvas.actImages[case55Ids[i]] = loadImage(path);
            }

            break;
        }
    }

    /**
     * Reloads the current role's object image each time; roleIndex 1, for example, reads /res/t44
     * into effectImages[44].
     */
    private void loadPlayerImage()
    {
        // Requires roleIndex between 0 and 2, the length of roleImageIds.
        byte imageId = roleImageIds[PlayerActor.roleIndex];
        String path = resolvePath(new StringBuffer("t").append(roleImageIds[PlayerActor.roleIndex]).toString());
        mainCanvas.effectImages[imageId] = loadImage(path);
    }

    // Replaces palette colours in the PLTE chunk of a PNG and recomputes the chunk's CRC
    private void recolorPng(byte png[], int fromColors[], int toColors[], boolean fillAll)
    {
        // Edits png in place. An exception is logged with step, and any edits made before it stay
        // in the array.
        int step = 0;
        try
        {
            int typePos = 0;
            int crc = -1;
            step = 2;
            // Finds the first "PLTE" byte sequence, where the chunk's 4-byte length sits just
            // before the type. If none is found, typePos stays 0, reading typePos-4 throws, and the
            // catch leaves the palette unchanged.
            for(int i = 0; i < png.length; i++)
                if(png[i] == 80 && png[i + 1] == 76 && png[i + 2] == 84 && png[i + 3] == 69)
                {
                    typePos = i;
                    break;
                }

            step = 3;
            // The chunk length is big-endian, at three bytes per colour: a 48-byte PLTE gives 16
            // entries through dataLength / 3.
            int dataLength = ((png[typePos - 4] & 0xff) << 24) | ((png[typePos - 3] & 0xff) << 16) | ((png[typePos - 2] & 0xff) << 8) | (png[typePos - 1] & 0xff);
            step = 30;
            // fillAll false replaces each palette colour equal to fromColors[pair] with
            // toColors[pair], so toColors must be at least as long as fromColors. Pairs apply in
            // array order, so a colour written by one pair can be matched again by a later pair.
            if(!fillAll)
            {
                step = 4;
                for(int pair = 0; pair < fromColors.length; pair++)
                {
                    for(int i = 0; i < dataLength / 3; i++)
                    {
                        // Entry i starts at typePos + 4 + 3i, just past the type, so entry 2
                        // starts at typePos + 10.
                        int pos = typePos + 4 + i * 3;
                        int red = png[pos] & 0xff;
                        int green = png[pos + 1] & 0xff;
                        int blue = png[pos + 2] & 0xff;
                        // Each channel is taken from a 0xRRGGBB int: for 0x102030, red is 0x10,
                        // green 0x20 and blue 0x30.
                        if(red == (fromColors[pair] >> 16 & 0xff) && green == (fromColors[pair] >> 8 & 0xff) && blue == (fromColors[pair] & 0xff))
                        {
                            png[pos] = (byte)(toColors[pair] >> 16 & 0xff);
                            png[pos + 1] = (byte)(toColors[pair] >> 8 & 0xff);
                            png[pos + 2] = (byte)(toColors[pair] & 0xff);
                        }
                    }

                }

            } else
            {
                // fillAll true paints every palette entry with toColors[0].
                step = 5;
                // Every entry is painted, so fromColors is not read on this path.
                for(int i = 0; i < dataLength / 3; i++)
                {
                    int pos = typePos + 4 + i * 3;
                    png[pos] = (byte)(toColors[0] >> 16 & 0xff);
                    png[pos + 1] = (byte)(toColors[0] >> 8 & 0xff);
                    png[pos + 2] = (byte)(toColors[0] & 0xff);
                }

            }
            step = 6;
            // The PNG CRC covers the chunk type and data, bytes typePos through
            // typePos+3+dataLength. It starts at all ones and is inverted at the end.
            for(int i = typePos; i < typePos + dataLength + 4; i++)
                crc = crc32Step(png[i], crc);

            int checksum = ~crc;
            step = 7;
            // The big-endian CRC follows the data at typePos+4+dataLength and is kept in step with
            // the edited palette.
            png[typePos + 4 + dataLength] = (byte)(checksum >> 24);
            png[typePos + 4 + dataLength + 1] = (byte)(checksum >> 16);
            png[typePos + 4 + dataLength + 2] = (byte)(checksum >> 8);
            png[typePos + 4 + dataLength + 3] = (byte)checksum;
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("imgConvert error ").append(exception).append(" debug= ").append(step).toString());
        }
    }

    /**
     * Folds one byte into the CRC-32 used by PNG, bit by bit with the reflected polynomial
     * 0xEDB88320 and no lookup table; callers start from -1 and invert the final value.
     */
    private int crc32Step(byte b, int crc)
    {
        crc ^= b & 0xff;
        for(int bit = 0; bit < 8; bit++)
            if((crc & 1) != 0)
                crc = crc >>> 1 ^ 0xedb88320;
            else
                crc >>>= 1;

        return crc;
    }

    /**
     * Reads /res/data/newbig<scene>.bin (newbig3.bin for scene 3) in file order: map columns and
     * rows as shorts, then four int-length blocks for the tile map, the stacked tile pairs, the
     * tile definitions and the tile frames.
     */
    private void readMapData(int scene)
    {
        try
        {
            int count = 0;
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(resolvePath(new StringBuffer(String.valueOf(resourcePaths[3])).append("newbig").append(scene).append(".bin").toString())));
            mainCanvas.mapCols = datainputstream.readShort();
            mainCanvas.mapRows = datainputstream.readShort();
            count = datainputstream.readInt();
            // Each tile map entry is stored as one signed byte and widened to short.
            mainCanvas.tileMap = new short[count];
            for(int k = 0; k < mainCanvas.tileMap.length; k++)
                mainCanvas.tileMap[k] = datainputstream.readByte();

            count = datainputstream.readInt();
            // The count is in bytes, so stackedTiles gets count / 2 two-byte rows: 10 bytes give 5
            // pairs.
            mainCanvas.stackedTiles = new byte[count / 2][2];
            for(int j = 0; j < count / 2; j++)
                datainputstream.readFully(mainCanvas.stackedTiles[j]);

            count = datainputstream.readInt();
            mainCanvas.tileDefs = new byte[count];
            datainputstream.readFully(mainCanvas.tileDefs);
            count = datainputstream.readInt();
            mainCanvas.tileFrames = new byte[count];
            datainputstream.readFully(mainCanvas.tileFrames);
            datainputstream.close();
        }
        catch(IOException ioexception)
        {
            // Only IOException is caught here; other exceptions reach the caller.
            System.out.println(new StringBuffer("readMapData error ex = ").append(ioexception).toString());
        }
    }

    /**
     * Writes the scene record first, then the player record, each in its own store.
     */
    public final void saveGame(Actor actor)
    {
        saveScene();
        savePerson(actor);
    }

    /**
     * Stores GameCanvas.gameState as one byte, keeping only its low 8 bits, in store "saveScene".
     * The store holds a single record: the first save adds record 1, and later saves overwrite it.
     */
    public final void saveScene()
    {
        DataOutputStream dataoutputstream = null;
        ByteArrayOutputStream bytearrayoutputstream = null;
        try
        {
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeByte(GameCanvas.gameState);
            byte record[] = bytearrayoutputstream.toByteArray();
            RecordStore recordstore;
            if((recordstore = RecordStore.openRecordStore("saveScene", true)).getNumRecords() == 0)
                recordstore.addRecord(record, 0, record.length);
            else
                recordstore.setRecord(1, record, 0, record.length);
            recordstore.closeRecordStore();
            bytearrayoutputstream.close();
            dataoutputstream.close();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("saveSceneInfor error = ").append(exception).toString());
        }
    }

    /**
     * Opening with create true makes an empty store on the first call, so the method returns false
     * until something is saved. Sets both GameCanvas.gameState and mainCanvas.pendingMap.
     */
    public final boolean loadScene()
    {
        try
        {
            RecordStore recordstore;
            if((recordstore = RecordStore.openRecordStore("saveScene", true)).getNumRecords() == 0)
            {
                recordstore.closeRecordStore();
                return false;
            } else
            {
                byte record[] = recordstore.getRecord(1);
                recordstore.closeRecordStore();
                ByteArrayInputStream bytearrayinputstream = null;
                DataInputStream datainputstream = null;
                bytearrayinputstream = new ByteArrayInputStream(record);
                datainputstream = new DataInputStream(bytearrayinputstream);
                GameCanvas.gameState = mainCanvas.pendingMap = datainputstream.readByte();
                return true;
            }
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("getSceneId error ").append(exception).toString());
            return false;
        }
    }

    /**
     * Stores posX and posY as shorts and flags as a byte, 5 bytes in all, in store savePoint,
     * adding record 1 on the first save and overwriting it afterwards. Record store errors are
     * dropped without a message, and only IOException is logged.
     */
    public final void savePoint(Actor actor)
    {
        DataOutputStream dataoutputstream = null;
        ByteArrayOutputStream bytearrayoutputstream = null;
        try
        {
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeShort(actor.posX);
            dataoutputstream.writeShort(actor.posY);
            dataoutputstream.writeByte(actor.flags);
            byte record[] = bytearrayoutputstream.toByteArray();
            RecordStore recordstore;
            if((recordstore = RecordStore.openRecordStore("savePoint", true)).getNumRecords() == 0)
                recordstore.addRecord(record, 0, record.length);
            else
                recordstore.setRecord(1, record, 0, record.length);
            recordstore.closeRecordStore();
            bytearrayoutputstream.close();
            dataoutputstream.close();
        }
        catch(RecordStoreException recordstoreexception) { }
        catch(IOException ioexception)
        {
            System.out.println(new StringBuffer("savePointInfor error = ").append(ioexception).toString());
        }
    }

    /**
     * Restores position and flags from savePoint. Returns false when nothing has been saved or on
     * any error.
     */
    public final boolean loadPoint(Actor actor)
    {
        try
        {
            RecordStore recordstore;
            if((recordstore = RecordStore.openRecordStore("savePoint", true)).getNumRecords() == 0)
            {
                recordstore.closeRecordStore();
                return false;
            } else
            {
                byte record[] = recordstore.getRecord(1);
                recordstore.closeRecordStore();
                ByteArrayInputStream bytearrayinputstream = null;
                DataInputStream datainputstream = null;
                bytearrayinputstream = new ByteArrayInputStream(record);
                datainputstream = new DataInputStream(bytearrayinputstream);
                // prevX and prevY are set to the loaded position as well.
                actor.prevX = actor.posX = datainputstream.readShort();
                actor.prevY = actor.posY = datainputstream.readShort();
                actor.flags = datainputstream.readByte();
                return true;
            }
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("getSavePointInfor error = ").append(exception).toString());
            return false;
        }
    }

    /**
     * Writes the whole player state to record 1 of store savePer and returns the bytes, or null on
     * error. No lengths or version are stored, so loadPerson must read the same fields in the same
     * order and widths, and each array must have the same length as when it was saved.
     */
    public final byte[] savePerson(Actor actor)
    {
        DataOutputStream dataoutputstream = null;
        ByteArrayOutputStream bytearrayoutputstream = null;
        int step = 0;
        try
        {
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            // The first 5 bytes follow the savePoint layout: posX, posY, flags.
            dataoutputstream.writeShort(actor.posX);
            dataoutputstream.writeShort(actor.posY);
            dataoutputstream.writeByte(actor.flags);
            dataoutputstream.writeShort(PlayerActor.savedLevel);
            dataoutputstream.writeByte(BattleScreen.stage);
            dataoutputstream.writeByte(BattleScreen.reachedStage);
            dataoutputstream.writeByte(BattleScreen.missionsCleared);
            dataoutputstream.writeInt(mainCanvas.battleScreen.playTime);
            dataoutputstream.writeByte(PlayerActor.selectedIndex);
            dataoutputstream.writeByte(PlayerActor.roleIndex);
            dataoutputstream.writeInt(BattleScreen.herbCount);
            dataoutputstream.writeInt(BattleScreen.boxCount);
            dataoutputstream.writeInt(BattleScreen.granaryCount);
            // The bound is Actor.propertyDefaults.length but the loop indexes actor.properties, so actor.properties
            // must be at least that long.
            for(int j = 0; j < Actor.propertyDefaults.length; j++)
                dataoutputstream.writeShort(actor.properties[j].value);

            // The array fields follow in a fixed order, each loop bounded by the array's current
            // length.
            for(int j = 0; j < UpgradeScreen.armExp.length; j++)
                dataoutputstream.writeInt(UpgradeScreen.armExp[j]);

            for(int j = 0; j < UpgradeScreen.unlockCost.length; j++)
                dataoutputstream.writeInt(UpgradeScreen.unlockCost[j]);

            for(int j = 0; j < UpgradeScreen.equipExp.length; j++)
                dataoutputstream.writeInt(UpgradeScreen.equipExp[j]);

            for(int j = 0; j < UpgradeScreen.maxedOut.length; j++)
                dataoutputstream.writeBoolean(UpgradeScreen.maxedOut[j]);

            for(int j = 0; j < UpgradeScreen.flagged.length; j++)
                dataoutputstream.writeBoolean(UpgradeScreen.flagged[j]);

            for(int j = 0; j < PlayerActor.equipFlags.length; j++)
                dataoutputstream.writeByte(PlayerActor.equipFlags[j]);

            for(int j = 0; j < PlayerActor.equipCounts.length; j++)
                dataoutputstream.writeByte(PlayerActor.equipCounts[j]);

            for(int j = 0; j < ImageDraw.states.length; j++)
                dataoutputstream.writeByte(ImageDraw.states[j]);

            for(int j = 0; j < GameCanvas.flagBits.length; j++)
                dataoutputstream.writeByte(GameCanvas.flagBits[j]);

            for(int j = 0; j < BattleScreen.stageStates.length; j++)
                dataoutputstream.writeByte(BattleScreen.stageStates[j]);

            for(int j = 0; j < PlayerActor.weaponLevels.length; j++)
                dataoutputstream.writeByte(PlayerActor.weaponLevels[j]);

            for(int j = 0; j < PlayerActor.armorLevels.length; j++)
                dataoutputstream.writeByte(PlayerActor.armorLevels[j]);

            for(int j = 0; j < PlayerActor.equipStates.length; j++)
                dataoutputstream.writeByte(PlayerActor.equipStates[j]);

            for(int j = 0; j < PlayerActor.equipValues.length; j++)
                dataoutputstream.writeShort(PlayerActor.equipValues[j]);

            for(int j = 0; j < PlayerActor.progressFlags.length; j++)
                dataoutputstream.writeByte(PlayerActor.progressFlags[j]);

            for(int j = 0; j < PlayerActor.progressValues.length; j++)
                dataoutputstream.writeByte(PlayerActor.progressValues[j]);

            for(int j = 0; j < mainCanvas.skillLevels.length; j++)
                dataoutputstream.writeByte(mainCanvas.skillLevels[j]);

            for(int j = 0; j < mainCanvas.skillProgress.length; j++)
                dataoutputstream.writeInt(mainCanvas.skillProgress[j]);

            for(int j = 0; j < mainCanvas.gemLevels.length; j++)
                dataoutputstream.writeByte(mainCanvas.gemLevels[j]);

            for(int j = 0; j < mainCanvas.gemProgress.length; j++)
                dataoutputstream.writeInt(mainCanvas.gemProgress[j]);

            for(int j = 0; j < mainCanvas.subWeaponLevels.length; j++)
                dataoutputstream.writeByte(mainCanvas.subWeaponLevels[j]);

            for(int j = 0; j < mainCanvas.subWeaponProgress.length; j++)
                dataoutputstream.writeInt(mainCanvas.subWeaponProgress[j]);

            // stageRatings entries are written as 4-byte ints, and loadPerson casts each one back
            // to a byte.
            for(int j = 0; j < mainCanvas.stageRatings.length; j++)
                dataoutputstream.writeInt(mainCanvas.stageRatings[j]);

            for(int j = 0; j < UpgradeScreen.data.length; j++)
                dataoutputstream.writeByte(UpgradeScreen.data[j]);

            dataoutputstream.writeByte(actor.actorKind);
            for(int j = 0; j < PlayerActor.extraFlags.length; j++)
                dataoutputstream.writeByte(PlayerActor.extraFlags[j]);

            dataoutputstream.writeShort(mainCanvas.audioManager.bestRound);
            dataoutputstream.writeShort(mainCanvas.audioManager.tempo);
            dataoutputstream.writeShort(GameCanvas.barExtraWidth);
            dataoutputstream.writeInt(UpgradeScreen.barExtraTarget);
            dataoutputstream.writeInt(actor.sequenceCounter);
            dataoutputstream.writeByte(PlayerActor.flagByte);
            // slotTable is written row by row, each row with its own length, so loadPerson needs
            // the same shape.
            for(int j = 0; j < PlayerActor.slotTable.length; j++)
            {
                for(int k = 0; k < PlayerActor.slotTable[j].length; k++)
                    dataoutputstream.writeByte(PlayerActor.slotTable[j][k]);

            }

            dataoutputstream.writeByte(mainCanvas.playerActor.saveFlag);
            byte record[] = bytearrayoutputstream.toByteArray();
            RecordStore recordstore;
            // Store savePer keeps one record: it is added on the first save and overwritten
            // through id 1 afterwards.
            if((recordstore = RecordStore.openRecordStore("savePer", true)).getNumRecords() == 0)
                recordstore.addRecord(record, 0, record.length);
            else
                recordstore.setRecord(1, record, 0, record.length);
            recordstore.closeRecordStore();
            bytearrayoutputstream.close();
            dataoutputstream.close();
            return record;
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("savePersonInfo error ").append(exception).append(" debug = ").append(step).toString());
        }
        return null;
    }

    /**
     * Reads record 1 of savePer back in the exact order savePerson wrote it. Returns false when
     * the store is empty or on any error, and fields read before a failure keep their new values.
     */
    public final boolean loadPerson(Actor actor)
    {
        int step = 0;
        try
        {
            RecordStore recordstore;
            if((recordstore = RecordStore.openRecordStore("savePer", true)).getNumRecords() == 0)
            {
                recordstore.closeRecordStore();
                return false;
            } else
            {
                byte record[] = recordstore.getRecord(1);
                recordstore.closeRecordStore();
                ByteArrayInputStream bytearrayinputstream = null;
                DataInputStream datainputstream = null;
                bytearrayinputstream = new ByteArrayInputStream(record);
                datainputstream = new DataInputStream(bytearrayinputstream);
                actor.posX = datainputstream.readShort();
                actor.posY = datainputstream.readShort();
                actor.flags = datainputstream.readByte();
                PlayerActor.savedLevel = datainputstream.readShort();
                BattleScreen.stage = datainputstream.readByte();
                BattleScreen.reachedStage = datainputstream.readByte();
                BattleScreen.missionsCleared = datainputstream.readByte();
                mainCanvas.battleScreen.playTime = datainputstream.readInt();
                PlayerActor.selectedIndex = datainputstream.readByte();
                // roleIndex must come back between 0 and 2, since loadPlayerImage indexes
                // roleImageIds with it.
                PlayerActor.roleIndex = datainputstream.readByte();
                BattleScreen.herbCount = datainputstream.readInt();
                BattleScreen.boxCount = datainputstream.readInt();
                BattleScreen.granaryCount = datainputstream.readInt();
                // Counts come from the current arrays rather than from the record, so a change in
                // any length shifts every later field.
                for(int j = 0; j < Actor.propertyDefaults.length; j++)
                    actor.properties[j].value = datainputstream.readShort();

                for(int j = 0; j < UpgradeScreen.armExp.length; j++)
                    UpgradeScreen.armExp[j] = datainputstream.readInt();

                for(int j = 0; j < UpgradeScreen.unlockCost.length; j++)
                    UpgradeScreen.unlockCost[j] = datainputstream.readInt();

                for(int j = 0; j < UpgradeScreen.equipExp.length; j++)
                    UpgradeScreen.equipExp[j] = datainputstream.readInt();

                for(int j = 0; j < UpgradeScreen.maxedOut.length; j++)
                    UpgradeScreen.maxedOut[j] = datainputstream.readBoolean();

                for(int j = 0; j < UpgradeScreen.flagged.length; j++)
                    UpgradeScreen.flagged[j] = datainputstream.readBoolean();

                for(int j = 0; j < PlayerActor.equipFlags.length; j++)
                    PlayerActor.equipFlags[j] = datainputstream.readByte();

                for(int j = 0; j < PlayerActor.equipCounts.length; j++)
                    PlayerActor.equipCounts[j] = datainputstream.readByte();

                for(int j = 0; j < ImageDraw.states.length; j++)
                    ImageDraw.states[j] = datainputstream.readByte();

                for(int j = 0; j < GameCanvas.flagBits.length; j++)
                    GameCanvas.flagBits[j] = datainputstream.readByte();

                for(int j = 0; j < BattleScreen.stageStates.length; j++)
                    BattleScreen.stageStates[j] = datainputstream.readByte();

                for(int j = 0; j < PlayerActor.weaponLevels.length; j++)
                    PlayerActor.weaponLevels[j] = datainputstream.readByte();

                for(int j = 0; j < PlayerActor.armorLevels.length; j++)
                    PlayerActor.armorLevels[j] = datainputstream.readByte();

                for(int j = 0; j < PlayerActor.equipStates.length; j++)
                    PlayerActor.equipStates[j] = datainputstream.readByte();

                for(int j = 0; j < PlayerActor.equipValues.length; j++)
                    PlayerActor.equipValues[j] = datainputstream.readShort();

                for(int j = 0; j < PlayerActor.progressFlags.length; j++)
                    PlayerActor.progressFlags[j] = datainputstream.readByte();

                for(int j = 0; j < PlayerActor.progressValues.length; j++)
                    PlayerActor.progressValues[j] = datainputstream.readByte();

                for(int j = 0; j < mainCanvas.skillLevels.length; j++)
                    mainCanvas.skillLevels[j] = datainputstream.readByte();

                for(int j = 0; j < mainCanvas.skillProgress.length; j++)
                    mainCanvas.skillProgress[j] = datainputstream.readInt();

                for(int j = 0; j < mainCanvas.gemLevels.length; j++)
                    mainCanvas.gemLevels[j] = datainputstream.readByte();

                for(int j = 0; j < mainCanvas.gemProgress.length; j++)
                    mainCanvas.gemProgress[j] = datainputstream.readInt();

                for(int j = 0; j < mainCanvas.subWeaponLevels.length; j++)
                    mainCanvas.subWeaponLevels[j] = datainputstream.readByte();

                for(int j = 0; j < mainCanvas.subWeaponProgress.length; j++)
                    mainCanvas.subWeaponProgress[j] = datainputstream.readInt();

                for(int j = 0; j < mainCanvas.stageRatings.length; j++)
                    mainCanvas.stageRatings[j] = (byte)datainputstream.readInt();

                for(int j = 0; j < UpgradeScreen.data.length; j++)
                    UpgradeScreen.data[j] = datainputstream.readByte();

                actor.actorKind = datainputstream.readByte();
                for(int j = 0; j < PlayerActor.extraFlags.length; j++)
                    PlayerActor.extraFlags[j] = datainputstream.readByte();

                mainCanvas.audioManager.bestRound = datainputstream.readShort();
                mainCanvas.audioManager.tempo = datainputstream.readShort();
                GameCanvas.barExtraWidth = datainputstream.readShort();
                UpgradeScreen.barExtraTarget = datainputstream.readInt();
                actor.sequenceCounter = datainputstream.readInt();
                PlayerActor.flagByte = datainputstream.readByte();
                for(int j = 0; j < PlayerActor.slotTable.length; j++)
                {
                    for(int k = 0; k < PlayerActor.slotTable[j].length; k++)
                        PlayerActor.slotTable[j][k] = datainputstream.readByte();

                }

                mainCanvas.playerActor.saveFlag = datainputstream.readByte();
                return true;
            }
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("getPersonInfo error = ").append(exception).append(" debug = ").append(step).toString());
        }
        return false;
    }

    /**
     * Loads the tables and strings shared by all scenes, but only while GameCanvas.gameStarted is
     * true, then clears that flag, so later runs skip this block until it is set again. The
     * canvas's clearSlots runs first.
     */
    private void initOnceIfStarted()
    {
        if(GameCanvas.gameStarted)
        {
            mainCanvas.clearSlots();
            loadDrawActorData(false);
            loadDrawData();
            loadOtherData(false);
            loadPersonData();
            loadEffectData();
            // The common strings come from /res/string, read from offset 0.
            GameCanvas.commonTexts = readStringArray(resolvePath("string"), 0);
            GameCanvas.gameStarted = false;
        }
    }

    /**
     * loadFinished is false while loading and true afterwards, whatever the mode. Case 0 clears cached
     * images first and loads the current scene. Case 16 loads scene 1 without clearing.
     */
    public final void run()
    {
        GameCanvas.loadFinished = false;
        switch(loadState)
        {
        default:
            break;

        case 0:
            // Case 0 drops the previous scene's images before the new scene's images load.
            clearCache();
            // Must run before the image loaders, which read sceneObjectIds and actImageScenes.
            initOnceIfStarted();
            // Map data comes first, then images, object data and track data, all for the same
            // scene index.
            readMapData(GameCanvas.gameState);
            loadGameImages(GameCanvas.gameState);
            loadObjectData(GameCanvas.gameState);
            loadTrackData(GameCanvas.gameState);
            break;

        case 16:
            initOnceIfStarted();
            readMapData(1);
            loadGameImages(1);
            loadObjectData(1);
            loadTrackData(1);
            break;
        }
        // The collection is requested before loadFinished turns true.
        System.gc();
        GameCanvas.loadFinished = true;
    }

    /**
     * Rebuilds PNG bytes from the stored file at path plus .png. Returns null on IOException;
     * other exceptions reach the caller.
     */
    public static final byte[] loadPngBytes(String path)
    {
        byte signature[] = {
            -119, 80, 78, 71, 13, 10, 26, 10
        };
        try
        {
            DataInputStream datainputstream;
            // The array is sized from the file's first int, and the rest of the file fills
            // positions 8 onward, leaving 0 to 7 for the signature.
            byte png[] = new byte[(datainputstream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(new StringBuffer(String.valueOf(path)).append(".png").toString()))).readInt()];
            datainputstream.readFully(png, 8, png.length - 8);
            datainputstream.close();
            System.gc();
            // Example: for length 1000, which is 0x000003E8, the bytes at 250 to 253 are XORed
            // with 0x00, 0x00, 0x03 and 0xE8.
            int length = png.length;
            // the file starts with its total length; four bytes at a quarter of it are masked with that length
            png[length >> 2] ^= length >>> 24;
            png[(length >> 2) + 1] ^= length >>> 16;
            png[(length >> 2) + 2] ^= length >>> 8;
            png[(length >> 2) + 3] ^= length;
            // The standard 8-byte PNG signature is written last, over positions 0 to 7.
            System.arraycopy(signature, 0, png, 0, 8);
            return png;
        }
        catch(IOException ioexception)
        {
            System.out.println(new StringBuffer("create image error ex = ").append(ioexception).append("  filename = ").append(path).toString());
        }
        return null;
    }

    /**
     * Loads the bytes, swaps palette colours in place with recolorPng and decodes the result;
     * returns null if any of these steps throws.
     */
    private Image loadColoredImage(String path, int fromColors[], int toColors[], boolean fillAll)
    {
        try
        {
            byte png[] = loadPngBytes(path);
            recolorPng(png, fromColors, toColors, fillAll);
            return Image.createImage(png, 0, png.length);
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("getColoredImage error ").append(exception).toString());
        }
        return null;
    }

    /**
     * Decodes an image without recolouring. An IOException in loadPngBytes gives null bytes, which
     * fail inside the try so the method returns null; other exceptions from loadPngBytes occur
     * before the try and reach the caller.
     */
    public static final Image loadImage(String path)
    {
        byte png[] = loadPngBytes(path);
        try
        {
            return Image.createImage(png, 0, png.length);
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("create image error ex = ").append(exception).append("  filename = ").append(path).toString());
        }
        return null;
    }

}
