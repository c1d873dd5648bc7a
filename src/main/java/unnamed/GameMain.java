/*
 * Runs a MIDP game's front end on one game thread: init loads shared images, sprites and music,
 * then numbered Event objects move the user through logo, language, music, menu and More Games
 * screens into a menu or puzzle screen. Key and pointer callbacks only set flags or post events.
 * Each frame delivers buffered keys to the stage's target widgets, drains the synchronized queue,
 * repeats held arrows, paints and pads the frame to at least 50 ms. Game content is read from
 * tokens in game.dat, and graphics in the static tables load lazily and are dropped at each screen
 * change. Settings and progress persist in two record stores.
 */
package unnamed;

import de.dordalix.pl.bmg5.BMG5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Serves as both the full-screen canvas and the Runnable of the single game thread; most state is
 * static, so any code can post events with postEvent or fetch sprites with createSprite through
 * the class rather than through an instance.
 */
public final class GameMain extends GameCanvas implements Runnable {

    /**
     * Created once by the first showNotify; later showNotify calls find it non-null and resume
     * instead of starting a second loop.
     */
    public Thread gameThread_;
    /**
     * Ends the main loop when set: by quit, by opening a More Games link, or during init when the
     * required application property is missing or found in the resource text, in which case the
     * loop never runs a frame.
     */
    public boolean quit_;

    // -----------------------------------

    // language
    public static byte language = 0;

    // image indices
    public static short fontImage = 0;
    public static short font2Image = 1;

    /**
     * Index of the first More Games logo; game2.png and game3.png are added right after it, so
     * game1Image + i addresses the logo for link slot i.
     */
    public static short game1Image;

    // sprite indices
    public static short fontSprite;
    public static short font2Sprite;
    public static short scrollBorderSprite;
    /**
     * Holds a sprite-table index from addImageSprite, a single frame covering the whole image, as
     * do courtImage, menuIconHighlightImage and the fields from splashImage to partnerLogoImage;
     * these go to createSprite, not getImage.
     */
    public static short scrollBorderCloudImage;
    public static short scrollButtonsSprite;
    public static short courtImage;
    public static short menuIconHighlightImage;
    public static short menuIconsSprite;

    public static short splashImage;

    public static short softkeysSprite;
    public static short timebarSprite;

    public static short hourglassImage;
    public static short gameOverImage;
    public static short press5Image;
    public static short publisherLogoImage;
    public static short publisherSiteImage;
    public static short partnerLogoImage;

    // animation indices
    public static short fontAnimation = 0;
    public static short font2Animation = 1;

    // -----------------------------------

    // frame timing
    public long startTime_;
    public long endTime_;
    /**
     * Milliseconds the last frame's work took; when it is under 50 the loop sleeps the rest, e.g.
     * 20 ms of work gives a 30 ms sleep, which caps the loop near 20 frames per second.
     */
    public long frameTime_;

    /**
     * Set by the constructor; used for application properties, platformRequest and the final
     * destroyApp.
     */
    public static BMG5 midlet;

    // event queue
    public static Vector eventQueue;

    // event codes
    private static final short EV_EXECUTE_GROUP = 19;

    // screen modes
    private static final byte MODE_PORTRAIT = 0;
    private static final byte MODE_LANDSCAPE = 1;

    // current screen mode
    public static byte screenMode_;

    // screen size
    public static int screenWidth_;
    /**
     * The layout size is fixed at 240 by 320 in init; screen positions below are computed from
     * these two values or from fixed constants, not from the canvas size.
     */
    public static int screenHeight_;

    // screen center
    public static int centerX_;
    /**
     * Half the fixed size, 120 and 160, used to center labels and the More Games logo
     * horizontally.
     */
    public static int centerY_;

    // true if the screen has its native resolution
    public static boolean nativeResolution_;

    // size of the screen if it has been resized
    public static int resizedWidth_;
    public static int resizedHeight_;

    /**
     * The SplashScreen overlay shown while the canvas orientation differs from the fixed portrait
     * layout; toggleDialog creates it on demand and drops it once the orientation matches again.
     */
    public SplashScreen dialog_;

    // key buffers
    public boolean leftPressed_;
    /**
     * One-shot key requests: set by keyPressed, by queue events 2 to 8 or by auto-repeat, then
     * consumed at the start of the next frame, which calls the matching stage target and clears
     * the flag.
     */
    public boolean rightPressed_;
    public boolean upPressed_;
    public boolean downPressed_;
    public boolean fireRequested_;
    public boolean softkey1Requested_;
    public boolean softkey2Requested_;

    /**
     * Auto-repeat counter for the up arrow, like downTicks_, leftTicks_ and rightTicks_: a press
     * sets it to -5 and each frame while held adds one, so the first repeat comes after 8 frames
     * and later ones every 3 frames.
     */
    public int upTicks_;

    // misc
    public static Random random_;

    // More Games support
    public Vector moreGamesLinks_;
    /**
     * Position in moreGamesLinks_ of the link shown on the More Games screen; events 29 and 30
     * step it with wrap-around.
     */
    public int moreGamesIndex_ = 0;
    /**
     * True only when the required application property is present and equals true ignoring case;
     * the main menu offers More Games only then, and only when at least one link was found.
     */
    public boolean moreGamesEnabled_ = false;

    // -----------------------------------

    // graphics context
    public Graphics g_;

    // stage
    public static WidgetContainer stage_;

    // -----------------------------------

    // game tables

    public static Vector stringTable_;
    /**
     * Entries are Object[2] of resource path and loaded Image or null; the first imageCount_
     * entries are the global images from init and the rest come from game.dat.
     */
    public static Vector imageTable_;
    /**
     * Entries are Object[4]: image index, frame width and frame height as Short, then the built
     * Sprite or null; a zero width or height means one frame covering the whole image.
     */
    public static Vector spriteTable_;
    /**
     * Entries are Object[2] of a sprite index as Short and the built Animation or null.
     */
    public static Vector animationTable_;
    /**
     * Filled by loadGameData and emptied each time it runs; rooms, actors and items keep their
     * order from game.dat because saveState and loadSaveState pack their flags by position.
     */
    public static Vector actorTable_;
    public static Vector roomTable_;
    public static Vector sequenceTable_;
    public static Vector itemTable_;
    public static Vector tagTable_;

    // initial game sequence
    public static Group initialSequence_;

    // current game sequence
    public static Group currentSequence_;

    // special tags
    public static Tag playerTag_;
    /**
     * Set from the tags named player and narrator, ignoring case, while reading game.dat, and
     * reset to null at the start of each load.
     */
    public static Tag narratorTag_;

    // number of global images and sprites
    public static int imageCount_ = 0;
    /**
     * Counts of the global entries, recorded at the end of init (20 images and 17 sprites as init
     * stands); loadGameData truncates both tables back to these sizes so earlier game content is
     * dropped while global indices stay valid.
     */
    public static int spriteCount_ = 0;

    // image and sprite caches
    public static Hashtable cache_;

    // background music
    public static MusicPlayer musicPlayer;

    /**
     * Persisted in the configuration store next to the language; event 26 applies it to the player
     * and saves it.
     */
    public static boolean musicEnabled;

    // ------------------------------------------------

    /**
     * Constructor
     *
     * @param midlet
     */
    public GameMain(BMG5 midlet) {

        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them for getKeyStates polling.
        super(false);
        this.midlet = midlet;

        // init fields
        eventQueue = new Vector(10, 10);
        // The queue and cache are created here rather than in init, so callbacks such as
        // sizeChanged or hideNotify that post before the game thread reaches init already find a
        // queue.
        cache_ = new Hashtable(10);

        // set full screen
        setFullScreenMode(true);

        // reset quit flag
        quit_ = false;

    }

    // init resources
    private void init() {

        // create tables
        stringTable_ = new Vector(100, 50);
        // Every table is recreated here; init runs once, at the start of the game thread, before
        // the first frame.
        imageTable_ = new Vector(100, 50);
        spriteTable_ = new Vector(100, 50);
        animationTable_ = new Vector(2, 1);
        actorTable_ = new Vector(100, 50);
        roomTable_ = new Vector(100, 50);
        sequenceTable_ = new Vector(100, 50);
        itemTable_ = new Vector(20, 5);
        tagTable_ = new Vector(10, 5);

        // load fonts
        fontImage = addImage("font.png");
        font2Image = addImage("font2.png");

        // The three logo images are added back to back, which lets the More Games setup address
        // logo i as game1Image + i.
        game1Image = addImage("game1.png");
        addImage("game2.png");
        addImage("game3.png");

        // add sprites
        fontSprite = addSprite(fontImage, 9, 13);
        font2Sprite = addSprite(font2Image, 9, 13);

        // load graphics for global purposes
        scrollBorderSprite = addSprite(addImage("scroll_border.png"), 13, 13);
        scrollBorderCloudImage = addImageSprite(addImage("scroll_border_cloud.png"));
        // Frame sizes are in pixels; scroll_buttons.png, for example, is cut into 20 by 20 frames
        // when createSprite first builds it.
        scrollButtonsSprite = addSprite(addImage("scroll_buttons.png"), 20, 20);
        menuIconsSprite = addSprite(addImage("menu_icons.png"), 20, 20);
        softkeysSprite = addSprite(addImage("softkeys.png"), 18, 18);
        timebarSprite = addSprite(addImage("timebar.png"), 3, 13);

        splashImage = addImageSprite(addImage("splash.png"));
        courtImage = addImageSprite(addImage("court.png"));
        menuIconHighlightImage = addImageSprite(addImage("menu_icon_hl.png"));
        hourglassImage = addImageSprite(addImage("hourglass.png"));
        gameOverImage = addImageSprite(addImage("gameover.png"));
        press5Image = addImageSprite(addImage("press5.png"));
        publisherLogoImage = addImageSprite(addImage("softgameslogo.png"));
        publisherSiteImage = addImageSprite(addImage("softgamesde.png"));
        partnerLogoImage = addImageSprite(addImage("mobileforce.png"));

        // add animations
        fontAnimation = addAnimation(fontSprite);
        font2Animation = addAnimation(font2Sprite);

        // store graphics counts
        imageCount_ = imageTable_.size();
        // Recorded after all global entries and before any game.dat content, so these counts mark
        // where game images and sprites begin.
        spriteCount_ = spriteTable_.size();

        // load background music
        musicPlayer = new MusicPlayer(1);
        // Slot 0 of a one-slot player holds the menu music; it only starts from the main menu or
        // from event 26.
        musicPlayer.load(0, "/music.mid", -1, -1L);

        // init More Games system

        moreGamesLinks_ = new Vector(3);

        // Reads up to three URLs from the properties MoreGamesURL1 to MoreGamesURL3; a missing
        // value or the word empty in any case skips that slot, and each kept link stores its URL
        // with the logo index game1Image + i. The logo follows the property number, not the list
        // position: with only URL1 and URL3 set, the list holds two entries showing game1.png and
        // game3.png.
        for (int i = 0; i < 3; i++) {

            try {
                String uri;
                if (((uri = midlet.getAppProperty("MoreGamesURL" + (i + 1))) != null)
                    && (!uri.toLowerCase().equals("empty"))) {
                    moreGamesLinks_.addElement(new Object[]{uri, new Byte((byte) (game1Image + i))});
                }
            } catch (Exception e) {
            }

        }

        // check the application property; quit if it is missing
        try {
            // The property name is built from a byte table at run time; without that property
            // quit_ is set and the loop ends before its first frame, and with it present
            // checkResource may still set quit_.
            byte[] name = {0x67, 0x6d, 0x67, 0x2d, 0x65, 0x6e, 0x61, 0x62, 0x6c, 0x65, 0x64};
            String propertyName = new String(name);
            String propertyValue;
            if ((propertyValue = midlet.getAppProperty(propertyName)) == null) {
                moreGamesEnabled_ = false;
                quit_ = true;
            } else {
                // Only the text true, ignoring case, enables More Games; any other value leaves it
                // off but lets the game run.
                moreGamesEnabled_ = propertyValue.toLowerCase().equals("true");
                checkResource(propertyName);
            }
        } catch (Exception e) {
        }

        // get screen size
        screenWidth_ = 240;
        // The real canvas size is not read here; sizeChanged later compares the canvas orientation
        // against this fixed portrait size.
        screenHeight_ = 320;

        // set screen center
        centerX_ = screenWidth_ / 2;
        centerY_ = screenHeight_ / 2;

        // determine screen mode
        screenMode_ = (screenHeight_ >= screenWidth_) ? MODE_PORTRAIT : MODE_LANDSCAPE;

        // assume native resolution for start
        nativeResolution_ = true;

        // create the stage
        stage_ = new WidgetContainer();

        // adjust stage clipping region
        stage_.setClip(0, 0, screenWidth_, screenHeight_);

        // init the random number generator
        random_ = new Random();

    }

    /**
     * Quits the application if the given text occurs in the resource file.
     */
    private void checkResource(String propertyName) {

        // Reads the whole resource named by a byte table into memory one byte at a time, then sets
        // quit_ when the property name occurs anywhere in its text.
        InputStream is = null;
        // Only a starting capacity; the buffer grows as bytes arrive.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(500);

        try {

            byte[] path = {0x2f, 0x4d, 0x45, 0x54, 0x41, 0x2d, 0x49, 0x4e,
                    0x46, 0x2f, 0x4d, 0x41, 0x4e, 0x49, 0x46, 0x45, 0x53,
                    0x54, 0x2e, 0x4d, 0x46};

            is = this.getClass().getResourceAsStream(new String(path));

            // If the resource can't be found, is stays null and the first read throws; that
            // exception is swallowed, the buffer stays empty and quit_ is left unchanged.
            DataInputStream dis = new DataInputStream(is);

            while (true) {
                // The loop only ends by exception; EOFException marks the normal end of the
                // resource.
                bos.write(dis.readByte());
            }

        } catch (EOFException eofe) {
        } catch (Exception e) {
        } finally {
            // nothing to do if this failed
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        // Converts with the platform default encoding and does a plain substring search, so a
        // match anywhere in the text counts.
        if (bos.toString().indexOf(propertyName) >= 0) {
            quit_ = true;
        }

    }

    // -----------------------------------

    public final void hideNotify() {

        super.hideNotify();

        // pause only posts event 47, so the stage itself is changed on the game thread; clearing
        // the key flags afterwards stops arrows that were held when the canvas was hidden from
        // repeating.
        pause();

        // clear key flags
        clearFlags();

    }

    public final void showNotify() {

        super.showNotify();

        // The first show starts the game thread, which runs init; every later show only resumes,
        // because the thread reference is kept.
        if (gameThread_ == null) {

            gameThread_ = new Thread(this);
            gameThread_.start();

        } else {

            resume();

        }

    }

    /**
     * Read by the loop each frame: while set, showAll is skipped, although the stage still paints.
     */
    public boolean paused_ = false;

    /**
     * Pauses the application.
     */
    public final void pause() {

        // The guard makes repeated hide notifications post a single event 47; resume posts event
        // 48 the same way only when paused.
        if (!paused_) {
            paused_ = true;
            postEvent(new Event((short) 47));
        }

    }

    /**
     * Resumes the application.
     */
    public final void resume() {

        if (paused_) {
            paused_ = false;
            postEvent(new Event((short) 48));
        }

    }

    // -----------------------------------

    /**
     * Adjusts the current screen mode according to the physical
     * screen size.
     */
    public final void sizeChanged(int w, int h) {

        // adjust screen metrics
        postEvent(new Event((short) 46, new int[]{w, h}));

    }

    /**
     * Posts an event to the event queue.
     *
     * @param event
     */
    public static void postEvent(Event event) {

        // Synchronizes on the queue because key, pointer and notify callbacks post from the
        // platform's thread while the game thread drains it; a null event is ignored.
        synchronized (eventQueue) {
            if (event != null) {
                eventQueue.addElement(event);
            }
        }

    }

    /**
     * Brings the overlay in line with nativeResolution_: it removes and forgets dialog_ while the
     * screen matches the fixed layout, otherwise it adds a SplashScreen to the stage; screen
     * builders call it after adding their widgets.
     */
    private void toggleDialog() {

        if (nativeResolution_) {

            // remove the dialog
            if (dialog_ != null) {
                stage_.removeWidget(dialog_);
                dialog_ = null;
            }

        } else {

            // display the dialog
            if (!nativeResolution_) {
                if (dialog_ == null) {
                    dialog_ = new SplashScreen();
                }
                stage_.addWidget(dialog_);
            }

        }

    }

    private void clearScreen() {

        clearArea(screenWidth_, screenHeight_);

    }

    /**
     * Paints the top-left w by h area black and flushes at once, outside the stage's dirty
     * tracking; used at startup and after a size change.
     */
    private void clearArea(int w, int h) {

        // setColor uses only the low 24 bits of the value, so the alpha byte has no effect and
        // this is plain black.
        g_.setColor(0xff000000);
        g_.setClip(0, 0, w, h);
        g_.fillRect(0, 0, w, h);
        flushGraphics();

    }

    /**
     * Thread method.
     */
    public final void run() {

        // init application
        init();

        // get graphics
        g_ = getGraphics();

        // clear screen
        clearScreen();

        // enqueue startup events
        postEvent(new Event((short) 0));
        // Event 0 clears the screen again and event 49 opens the first logo screen; both run in
        // the first frame's queue pass.
        postEvent(new Event((short) 49));

        // main loop
        while (!quit_) {

            // cache starting time
            startTime_ = System.currentTimeMillis();

            // portable key buffering approach
            if (fireRequested_) {
                // Buffered keys are delivered once per frame, before the queue, to whichever
                // widget the current screen registered as target; a null target drops the press.
                // Each flag is cleared after delivery, so two presses of one key within a frame
                // count once.
                Widget w;
                if ((w = stage_.fireTarget) != null) {
                    w.firePress();
                }
                fireRequested_ = false;
            }

            // The left soft key fires the target's action and the right one its cancel; the flags
            // come from keyPressed or from on-screen buttons whose tap event is 7 or 8.
            if (softkey1Requested_) {
                Widget w;
                if ((w = stage_.softkey1Target) != null) {
                    w.fireAction();
                }
                softkey1Requested_ = false;
            }

            if (softkey2Requested_) {
                Widget w;
                if ((w = stage_.softkey2Target) != null) {
                    w.fireCancel();
                }
                softkey2Requested_ = false;
            }

            // Arrow flags are set by the first press and again by auto-repeat further down the
            // loop, so a held arrow reaches its target every few frames.
            if (upPressed_) {
                Widget w;
                if ((w = stage_.upTarget) != null) {
                    w.fireUp();
                }
                upPressed_ = false;
            }

            if (downPressed_) {
                Widget w;
                if ((w = stage_.downTarget) != null) {
                    w.fireDown();
                }
                downPressed_ = false;
            }

            if (leftPressed_) {
                Widget w;
                if ((w = stage_.leftTarget) != null) {
                    w.fireLeft();
                }
                leftPressed_ = false;
            }

            if (rightPressed_) {
                Widget w;
                if ((w = stage_.rightTarget) != null) {
                    w.fireRight();
                }
                rightPressed_ = false;
            }

            // process the event queue
            synchronized (eventQueue) {

                // Drains the whole queue while holding its lock; events posted during handling,
                // including group members and screens that post follow-ups, are appended and run
                // in this same pass, so a chain such as 29 then 28 completes within one frame.
                while (!eventQueue.isEmpty()) {

                    Event evt = (Event) eventQueue.elementAt(0);

                    switch (evt.code) {
                        // startup
                        case 0:
                            clearScreen();
                            break;
                        // fire key
                        case 2:
                            // Codes 2 to 8 let widgets turn taps into the same one-shot flags as
                            // hardware keys; arrow codes also start the held state and the -5
                            // repeat delay exactly as keyPressed does, and codes 10 to 13 end it.
                            fireRequested_ = true;
                            break;
                        // up key
                        case 3:
                            upPressed_ = true;
                            upHeld_ = true;
                            upTicks_ = -5;
                            break;
                        // down key
                        case 4:
                            downPressed_ = true;
                            downHeld_ = true;
                            downTicks_ = -5;
                            break;
                        // left key
                        case 5:
                            leftPressed_ = true;
                            leftHeld_ = true;
                            leftTicks_ = -5;
                            break;
                        // right key
                        case 6:
                            rightPressed_ = true;
                            rightHeld_ = true;
                            rightTicks_ = -5;
                            break;
                        case 7:
                            softkey1Requested_ = true;
                            break;
                        case 8:
                            softkey2Requested_ = true;
                            break;
                        // key releases
                        case 10:
                            upHeld_ = false;
                            break;
                        case 11:
                            downHeld_ = false;
                            break;
                        case 12:
                            leftHeld_ = false;
                            break;
                        case 13:
                            rightHeld_ = false;
                            break;
                        // pointer pressed
                        case 16: {
                            // Pointer payloads are Integer[] of x and y, as built by
                            // pointerPressed and pointerReleased.
                            Integer[] pos = (Integer[]) evt.payload;
                            int x = pos[0].intValue();
                            int y = pos[1].intValue();
                            stage_.pointerPressed(x, y);
                            break;
                        }
                        // pointer dragged
                        case 17: {
                            Integer[] pos = (Integer[]) evt.payload;
                            pos[0].intValue();
                            pos[1].intValue();
                            break;
                        }
                        // pointer released
                        case 18: {
                            Integer[] pos = (Integer[]) evt.payload;
                            int x = pos[0].intValue();
                            int y = pos[1].intValue();
                            stage_.pointerReleased(x, y);
                            break;
                        }
                        // execute an event group
                        case EV_EXECUTE_GROUP: {
                            // The payload is an Event[] whose members are appended in order to the
                            // queue tail, so they run after events already waiting, still within
                            // this pass. For example, a language item's group runs 21 to store the
                            // language, then 25 for the music question.
                            Event[] group = (Event[]) evt.payload;
                            for (int i = 0; i < group.length; i++) {
                                postEvent(group[i]);
                            }
                            break;
                        }
                        // language selection on first start
                        case 20: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // add background
                            Widget w = new ImageWidget(createSprite(courtImage));
                            // Every screen builder first clears the stage, drops all cached
                            // graphics and clears key flags, so the sprites created from here on
                            // are fresh loads of only what this screen uses.
                            stage_.addWidget(w);

                            // Menu for a first start: each item's group stores the chosen
                            // language, 1 or 3, then moves on to the music question with 25.
                            MenuWidget mg = new MenuWidget((byte) 1);

                            mg.addItem(new Label(LocalizedStrings.getString(14)),
                                new Button(createSprite(menuIconsSprite), 0),
                                new Event(EV_EXECUTE_GROUP, new Event[]{new Event((short) 21, new Byte((byte) 1)), new Event((short) 25)})
                            );
                            mg.addItem(new Label(LocalizedStrings.getString(16)),
                                new Button(createSprite(menuIconsSprite), 0),
                                new Event(EV_EXECUTE_GROUP, new Event[]{new Event((short) 21, new Byte((byte) 3)), new Event((short) 25)})
                            );

                            // adjust menu position
                            mg.setPosition(20, 70);
                            mg.layoutButtons(true);

                            stage_.addWidget(mg);

                            // add "next" button
                            w = new Button(createSprite(softkeysSprite), 0);

                            // Anchors the button to the bottom-left corner: y is 320 minus its
                            // height.
                            w.setPosition(0, screenHeight_ - w.height);

                            // add it
                            stage_.addWidget(w);

                            // configure keys
                            stage_.fireTarget = mg;
                            // The menu receives fire, left soft key, up and down presses from the
                            // loop's buffered keys; the button's tap posts 2, which acts as fire
                            // on the menu next frame.
                            stage_.softkey1Target = mg;
                            stage_.upTarget = mg;
                            stage_.downTarget = mg;

                            // configure the "next" button
                            w.tapEvent = new Event((short) 2);

                            // update the stage
                            stage_.updateAll();

                            // toggle popup widget
                            toggleDialog();

                            break;
                        }

                        // set language
                        case 21: {
                            // The payload is a Byte; the value is saved at once, but strings
                            // already read from game.dat keep the old language until loadGameData
                            // runs again.
                            language = ((Byte) evt.payload).byteValue();
                            saveConfig();

                            break;
                        }

                        // main menu
                        case 22: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // add background
                            Widget w = new ImageWidget(createSprite(courtImage));
                            stage_.addWidget(w);

                            MenuWidget mm = new MenuWidget((byte) 0);

                            // add submenus
                            if (moreGamesEnabled_ && (moreGamesLinks_.size() != 0)) {
                                // More Games comes first, and only when the property allowed it
                                // and at least one URL was found.
                                mm.addItem(new Label(LocalizedStrings.getString(3)),
                                    new Button(createSprite(menuIconsSprite), 0),
                                    new Event((short) 28)
                                );
                            }

                            // A save exists when the BMG5save record store is listed; with one,
                            // the menu offers continue (42 then 38) and a new game that first asks
                            // for confirmation with 45, and without one new game goes straight to
                            // 36 then 38.
                            boolean canContinue = hasSaveGame();

                            if (canContinue) {
                                mm.addItem(new Label(LocalizedStrings.getString(4)),
                                    new Button(createSprite(menuIconsSprite), 0),
                                    new Event(EV_EXECUTE_GROUP, new Event[]{new Event((short) 42), new Event((short) 38)})
                                );
                                mm.addItem(new Label(LocalizedStrings.getString(5)),
                                    new Button(createSprite(menuIconsSprite), 0),
                                    new Event((short) 45)
                                );
                            } else {
                                mm.addItem(new Label(LocalizedStrings.getString(5)),
                                    new Button(createSprite(menuIconsSprite), 0),
                                    new Event(EV_EXECUTE_GROUP, new Event[]{new Event((short) 36), new Event((short) 38)})
                                );
                            }

                            // The remaining items open options (32), about (37), help (35) and the
                            // quit confirmation (23).
                            mm.addItem(new Label(LocalizedStrings.getString(6)),
                                new Button(createSprite(menuIconsSprite), 0),
                                new Event((short) 32)
                            );
                            mm.addItem(new Label(LocalizedStrings.getString(7)),
                                new Button(createSprite(menuIconsSprite), 0),
                                new Event((short) 37)
                            );
                            mm.addItem(new Label(LocalizedStrings.getString(8)),
                                new Button(createSprite(menuIconsSprite), 0),
                                new Event((short) 35)
                            );
                            mm.addItem(new Label(LocalizedStrings.getString(9)),
                                new Button(createSprite(menuIconsSprite), 2),
                                new Event((short) 23)
                            );

                            // adjust menu position
                            mm.setPosition(20, 70);
                            mm.layoutButtons(true);

                            stage_.addWidget(mm);

                            // add "next" button
                            w = new Button(createSprite(softkeysSprite), 0);

                            // adjust position
                            w.setPosition(0, screenHeight_ - w.height);

                            // add another button
                            Button d = new Button(createSprite(softkeysSprite), 2);

                            // adjust its position
                            d.setPosition(screenWidth_ - d.width, screenHeight_ - d.height);

                            // add the buttons
                            stage_.addWidget(w);
                            stage_.addWidget(d);

                            // configure keys
                            stage_.fireTarget = mm;
                            stage_.softkey1Target = mm;
                            stage_.upTarget = mm;
                            stage_.downTarget = mm;

                            // configure the "quit" button
                            d.pressEvent = new Event((short) 23);
                            // The right soft key goes to the quit button, whose press posts the
                            // quit confirmation, 23.
                            stage_.softkey2Target = d;

                            // The music is restarted only when slot 0 is not already playing, so
                            // coming back to the menu from a submenu leaves a running tune alone;
                            // release runs before play.
                            if (!musicPlayer.isPlaying(0)) {
                                musicPlayer.release();
                                musicPlayer.play(0);
                            }

                            // configure the "next" button
                            w.tapEvent = new Event((short) 7);

                            // override the other button as well
                            d.tapEvent = new Event((short) 8);

                            // update the stage
                            stage_.updateAll();

                            // toggle popup widget
                            toggleDialog();

                            break;
                        }
                        // quit confirmation
                        case 23: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // add label
                            Widget l;
                            (l = new Label(LocalizedStrings.getString(2), screenWidth_)).setPosition(centerX_ - l.width / 2, (screenHeight_ / 3) * 2 - l.height / 2);

                            // add buttons
                            Widget b0;
                            (b0 = new Button(createSprite(softkeysSprite), 0)).setPosition(0, screenHeight_ - b0.height);

                            Widget b1;
                            (b1 = new Button(createSprite(softkeysSprite), 2)).setPosition(screenWidth_ - b1.width, screenHeight_ - b1.height);

                            // add background
                            Widget bc = new ImageWidget(createSprite(courtImage));
                            stage_.addWidget(bc);

                            // add widgets to the stage
                            stage_.addWidget(l);
                            stage_.addWidget(b0);
                            stage_.addWidget(b1);

                            // assign OK button event
                            b0.pressEvent = new Event((short) 24);
                            // OK posts 24, which releases the music and quits; back posts 22 to
                            // rebuild the main menu.
                            stage_.softkey1Target = b0;

                            // assign "back" event
                            b1.pressEvent = new Event((short) 22);
                            stage_.softkey2Target = b1;

                            // configure the buttons
                            b0.tapEvent = new Event((short) 7);
                            // Taps post 7 and 8, which set the soft key flags, so a tap reaches
                            // the same target as the matching hardware soft key in the next frame.
                            b1.tapEvent = new Event((short) 8);

                            // update the stage
                            stage_.updateAll();

                            // toggle popup widget
                            toggleDialog();

                            break;
                        }
                        // quit
                        case 24:
                            // The music is released before quit_ is set; the loop finishes the
                            // current frame, releases the player again and calls destroyApp.
                            musicPlayer.release();
                            quit();
                            break;
                        // music question
                        case 25: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // add label
                            Widget l;
                            (l = new Label(LocalizedStrings.getString(1), screenWidth_)).setPosition(centerX_ - l.width / 2, (screenHeight_ / 3) * 2 - l.height / 2);

                            // add dialog widgets
                            Widget b0;
                            (b0 = new Button(createSprite(softkeysSprite), 0)).setPosition(0, screenHeight_ - b0.height);

                            Widget b1;
                            (b1 = new Button(createSprite(softkeysSprite), 2)).setPosition(screenWidth_ - b1.width, screenHeight_ - b1.height);

                            // add background
                            Widget bc = new ImageWidget(createSprite(courtImage));
                            stage_.addWidget(bc);

                            stage_.addWidget(l);
                            stage_.addWidget(b0);
                            stage_.addWidget(b1);

                            // enable music
                            b0.pressEvent = new Event(EV_EXECUTE_GROUP, new Event[]{new Event((short) 26, new Boolean(true)), new Event((short) 27)});
                            // Both answers run a group: 26 with true or false sets and saves the
                            // music choice, then 27 shows the splash screen.
                            stage_.softkey1Target = b0;

                            // disable music
                            b1.pressEvent = new Event(EV_EXECUTE_GROUP, new Event[]{new Event((short) 26, new Boolean(false)), new Event((short) 27)});
                            stage_.softkey2Target = b1;

                            // configure the buttons
                            b0.tapEvent = new Event((short) 7);
                            b1.tapEvent = new Event((short) 8);

                            // update the stage
                            stage_.updateAll();

                            // toggle popup widget
                            toggleDialog();

                            break;
                        }
                        // set music
                        case 26: {

                            // The payload is a Boolean; the player's muted flag is set along with
                            // play or stop, and the choice is saved together with the current
                            // language.
                            musicEnabled = ((Boolean) evt.payload).booleanValue();

                            // start/stop BGM
                            if (musicEnabled) {
                                musicPlayer.muted = false;
                                musicPlayer.play(0);
                            } else {
                                musicPlayer.muted = true;
                                musicPlayer.stop();
                            }

                            // save configuration
                            saveConfig();

                            break;
                        }
                        // splash screen
                        case 27: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // The prompt sits 5 pixels above the bottom edge: y is 320 minus its
                            // height minus 5.
                            Label l = new Label(LocalizedStrings.getString(0), screenWidth_);
                            l.setPosition(centerX_ - l.width / 2, screenHeight_ - l.height - 5);
                            l.highlighted = true;

                            Widget splash = new ImageWidget(createSprite(splashImage));

                            stage_.addWidget(splash);
                            stage_.addWidget(l);

                            // Its press event is 22, the main menu; fire and the left soft key are
                            // routed to the splash, and taps on it or on the label post 7 as a
                            // left soft key.
                            splash.pressEvent = new Event((short) 22);
                            stage_.softkey1Target = splash;
                            stage_.fireTarget = splash;

                            l.tapEvent = new Event((short) 7);
                            splash.tapEvent = new Event((short) 7);

                            // update the stage
                            stage_.updateAll();

                            // toggle popup widget
                            toggleDialog();

                            break;
                        }
                        // More Games
                        case 28: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // add background
                            Widget w = new ImageWidget(createSprite(courtImage));
                            stage_.addWidget(w);

                            // add "back" button
                            Widget done = new Button(createSprite(softkeysSprite), 1);

                            // adjust position
                            done.setPosition(screenWidth_ - done.width, screenHeight_ - done.height);

                            // add the button
                            stage_.addWidget(done);

                            // configure the "back" button
                            done.pressEvent = new Event((short) 22);
                            // The done button is the right soft key target and returns to the main
                            // menu with 22.
                            stage_.softkey2Target = done;

                            // ----------------------------------------------

                            // add scrollarea backdrop
                            Sprite scrollborder = createSprite(scrollBorderSprite);

                            // add border elements
                            ImageWidget back = new ImageWidget(scrollborder, 2, 0, 184, 216);

                            // Frames a bordered scroll area around a 184 by 216 backdrop at (28,
                            // 28): corner pieces p0 to p3 sit just outside its corners, and edge
                            // pieces t1 to t4, sized to the backdrop's width or height, fill the
                            // sides between them.
                            ImageWidget p0 = new ImageWidget(scrollborder, 0, 0),
                                p1 = new ImageWidget(scrollborder, 0, 5),
                                p2 = new ImageWidget(scrollborder, 0, 6),
                                p3 = new ImageWidget(scrollborder, 0, 3);

                            ImageWidget t1 = new ImageWidget(scrollborder, 1, 0, 184, scrollborder.getHeight()),
                                t2 = new ImageWidget(scrollborder, 1, 3, 184, scrollborder.getHeight()),
                                t3 = new ImageWidget(scrollborder, 1, 6, scrollborder.getWidth(), 216),
                                t4 = new ImageWidget(scrollborder, 1, 5, scrollborder.getWidth(), 216);

                            back.setPosition(28, 28);

                            // The backdrop's right and bottom edges are 28 + 184 = 212 and 28 +
                            // 216 = 244; with the 13 by 13 border frames the top-left corner lands
                            // at (15, 15).
                            p0.setPosition(28 - scrollborder.getWidth(), 28 - scrollborder.getHeight());
                            p1.setPosition(212, 28 - scrollborder.getHeight());
                            p2.setPosition(p0.x, 244);
                            p3.setPosition(p1.x, p2.y);

                            // Edges start where the corners end: the top and bottom strips at x
                            // 28, the left and right strips at y 28, each sharing the outer x or y
                            // of its corners.
                            t1.setPosition(28, p0.y);
                            t2.setPosition(t1.x, p2.y);
                            t3.setPosition(p0.x, 28);
                            t4.setPosition(p1.x, t3.y);

                            // add elements
                            stage_.addWidget(back);
                            stage_.addWidget(p0);
                            stage_.addWidget(p1);
                            stage_.addWidget(p2);
                            stage_.addWidget(p3);
                            stage_.addWidget(t3);
                            stage_.addWidget(t4);
                            stage_.addWidget(t1);
                            stage_.addWidget(t2);

                            // add the current game logo
                            ImageWidget logo = new ImageWidget(getImage(((Byte) ((Object[]) moreGamesLinks_.elementAt(moreGamesIndex_))[1]).byteValue()));
                            // The logo of the current link comes from its stored Byte image index
                            // through getImage, which loads it on first use.
                            logo.parent = back;
                            // Centers the logo on the backdrop's middle, (28 + 92, 28 + 108) =
                            // (120, 136).
                            logo.setPosition(120 - logo.width / 2, 136 - logo.height / 2);

                            stage_.addWidget(logo);

                            // add left button
                            Button left = new Button(createSprite(scrollButtonsSprite), 0);
                            // The arrow buttons sit 3 pixels inside the backdrop, at x 31 and at
                            // 209 minus the width, vertically centered on y 136.
                            left.setPosition(31, 136 - left.height / 2);
                            left.setState((byte) 1);
                            // Left posts 29 and right posts 30; each moves the index with
                            // wrap-around and rebuilds this screen.
                            left.pressEvent = new Event((short) 29);
                            stage_.leftTarget = left;

                            // add right button
                            Button right = new Button(createSprite(scrollButtonsSprite), 0, 2);
                            right.setPosition(209 - right.width, left.y);
                            right.setState((byte) 2);
                            right.pressEvent = new Event((short) 30);
                            stage_.rightTarget = right;

                            // now add the buttons
                            stage_.addWidget(left);
                            stage_.addWidget(right);

                            // add "select" button
                            w = new Button(createSprite(softkeysSprite), 0);
                            w.setPosition(0, screenHeight_ - w.height);
                            stage_.addWidget(w);
                            // The select button, the left soft key target, posts 31 to open the
                            // current link.
                            w.pressEvent = new Event((short) 31);
                            stage_.softkey1Target = w;

                            // assign events
                            w.tapEvent = new Event((short) 7);
                            // The arrows' tap events act as arrow presses (5 and 6) and their alt
                            // events as the matching releases (12 and 13), so they share the
                            // held-key and repeat logic of hardware arrows.
                            left.tapEvent = new Event((short) 5);
                            right.tapEvent = new Event((short) 6);
                            left.altEvent = new Event((short) 12);
                            right.altEvent = new Event((short) 13);

                            done.tapEvent = new Event((short) 8);

                            // update the stage
                            stage_.updateAll();

                            toggleDialog();

                            break;
                        }
                        // previous More Games link
                        case 29:
                            // Steps back with wrap-around, from 0 to size - 1, then rebuilds the
                            // More Games screen within the same queue pass.
                            moreGamesIndex_--;
                            if (moreGamesIndex_ < 0) {
                                moreGamesIndex_ = moreGamesLinks_.size() - 1;
                            }
                            postEvent(new Event((short) 28));
                            break;
                        // next More Games link
                        case 30:
                            // Steps forward, wrapping from the last link back to 0; with three
                            // links the index cycles 0, 1, 2, 0.
                            moreGamesIndex_++;
                            if (moreGamesIndex_ >= moreGamesLinks_.size()) {
                                moreGamesIndex_ = 0;
                            }
                            postEvent(new Event((short) 28));
                            break;
                        // open the current More Games link
                        case 31: {
                            // platformRequest hands the URL to the platform; success sets quit_ so
                            // the loop ends after this frame, while an exception leaves the game
                            // running on this screen.
                            Object[] link = (Object[]) moreGamesLinks_.elementAt(moreGamesIndex_);
                            try {
                                midlet.platformRequest((String) link[0]);
                                quit_ = true;
                            } catch (Exception e) {
                            }
                            break;
                        }
                        // options
                        case 32: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // The options menu holds a music switch whose AnimatedSprite carries
                            // both set-music events (26 with false and 26 with true) and starts
                            // from musicEnabled, and a languages item that opens 34; the switch
                            // item has no item event of its own.
                            MenuWidget op = new MenuWidget((byte) 2);

                            // add music switch
                            op.addItem(
                                new Label(LocalizedStrings.getString(10)),
                                new AnimatedSprite(
                                    createSprite(menuIconsSprite),
                                    2, 0, 1, 0,
                                    new Event((short) 26, new Boolean(false)),
                                    new Event((short) 26, new Boolean(true)),
                                    musicEnabled
                                ),
                                null
                            );

                            // add languages
                            op.addItem(new Label(LocalizedStrings.getString(12)),
                                new Button(createSprite(menuIconsSprite), 0),
                                new Event((short) 34));

                            // adjust menu position
                            op.setPosition(20, 70);
                            op.layoutButtons(true);

                            // add the softkey buttons
                            Widget o;
                            (o = new Button(createSprite(softkeysSprite), 0)).setPosition(0, screenHeight_ - o.height);

                            Button d;
                            (d = new Button(createSprite(softkeysSprite), 1)).setPosition(screenWidth_ - d.width, screenHeight_ - d.height);

                            // add the widgets
                            Widget w = new ImageWidget(createSprite(courtImage));
                            stage_.addWidget(w);
                            stage_.addWidget(op);

                            stage_.addWidget(o);
                            stage_.addWidget(d);

                            // configure keys
                            stage_.fireTarget = op;
                            stage_.softkey1Target = op;
                            stage_.upTarget = op;
                            stage_.downTarget = op;

                            // assign "back" event
                            d.pressEvent = new Event((short) 22);
                            // Back from options returns to the main menu with 22.
                            stage_.softkey2Target = d;

                            // configure the buttons
                            o.tapEvent = new Event((short) 7);
                            d.tapEvent = new Event((short) 8);

                            // update the stage
                            stage_.updateAll();

                            // toggle popup widget
                            toggleDialog();

                            break;
                        }
                        // language selection from options
                        case 34: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // add background
                            Widget bc = new ImageWidget(createSprite(courtImage));
                            stage_.addWidget(bc);

                            // get languages
                            MenuWidget lw = new MenuWidget((byte) 3);

                            // Unlike first-start selection, each language item's group returns to
                            // options with 32 after storing the language.
                            lw.addItem(new Label(LocalizedStrings.getString(14)),
                                new Button(createSprite(menuIconsSprite), 0),
                                new Event(EV_EXECUTE_GROUP, new Event[]{new Event((short) 21, new Byte((byte) 1)), new Event((short) 32)})
                            );
                            lw.addItem(new Label(LocalizedStrings.getString(16)),
                                new Button(createSprite(menuIconsSprite), 0),
                                new Event(EV_EXECUTE_GROUP, new Event[]{new Event((short) 21, new Byte((byte) 3)), new Event((short) 32)})
                            );

                            // adjust menu position
                            lw.setPosition(20, 70);
                            lw.layoutButtons(true);

                            // add widget to the stage
                            stage_.addWidget(lw);

                            // add the softkey buttons
                            Widget l;
                            (l = new Button(createSprite(softkeysSprite), 0)).setPosition(0, screenHeight_ - l.height);
                            stage_.addWidget(l);

                            Button r;
                            (r = new Button(createSprite(softkeysSprite), 1)).setPosition(screenWidth_ - r.width, screenHeight_ - r.height);

                            // assign "back" event
                            r.pressEvent = new Event((short) 32);

                            // add the button
                            stage_.addWidget(r);

                            // configure keys
                            stage_.softkey2Target = r;
                            stage_.fireTarget = lw;
                            stage_.softkey1Target = lw;
                            stage_.upTarget = lw;
                            stage_.downTarget = lw;

                            // configure the buttons
                            l.tapEvent = new Event((short) 7);
                            r.tapEvent = new Event((short) 8);

                            // update the stage
                            stage_.updateAll();

                            // toggle popup widget
                            toggleDialog();

                            break;
                        }
                        // help
                        case 35: {
                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // add background
                            Widget bc = new ImageWidget(createSprite(courtImage));
                            stage_.addWidget(bc);

                            // The pager fills the 160 by 210 box at (40, 60) with help string 20,
                            // centered; the last argument differs per screen (8 here, 7 for about,
                            // -1 for the new game notice).
                            TextPager tp = new TextPager(40, 60, 160, 210, LocalizedStrings.getString(20), Graphics.HCENTER, 8);
                            stage_.addWidget(tp);

                            // Left and right presses go to the pager, and the right soft key to
                            // the back button.
                            stage_.leftTarget = tp;
                            stage_.rightTarget = tp;

                            Widget l;
                            (l = new Button(createSprite(softkeysSprite), 1)).setPosition(screenWidth_ - l.width, screenHeight_ - l.height);
                            stage_.addWidget(l);

                            // assign "back" event
                            l.pressEvent = new Event((short) 22);
                            stage_.softkey2Target = l;

                            // configure the button
                            l.tapEvent = new Event((short) 8);

                            // update the stage
                            stage_.updateAll();

                            // toggle popup widget
                            toggleDialog();
                            break;

                        }
                        // new game
                        case 36: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // read game data
                            loadGameData();

                            // remove the saved game
                            deleteRecord("BMG5save");

                            // initialize current game sequence
                            currentSequence_ = initialSequence_;

                            // init the flags
                            currentSequence_.refreshFlags();

                            // This case only prepares data: game.dat is reread with the current
                            // language, the old save is deleted and play starts from the initial
                            // sequence; the screen itself comes from 38, which the menu's group
                            // posts right after.
                            break;

                        }
                        // about
                        case 37: {
                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // add background
                            Widget bc = new ImageWidget(createSprite(courtImage));
                            stage_.addWidget(bc);

                            // The about text joins strings 57 and 58 with a blank line between
                            // them.
                            TextPager tp = new TextPager(40, 60, 160, 210, LocalizedStrings.getString(57).concat("\n\n").concat(LocalizedStrings.getString(58)), Graphics.HCENTER, 7);
                            stage_.addWidget(tp);

                            stage_.leftTarget = tp;
                            stage_.rightTarget = tp;

                            Widget l;
                            (l = new Button(createSprite(softkeysSprite), 1)).setPosition(screenWidth_ - l.width, screenHeight_ - l.height);
                            stage_.addWidget(l);

                            // assign "back" event
                            l.pressEvent = new Event((short) 22);
                            stage_.softkey2Target = l;

                            // configure the button
                            l.tapEvent = new Event((short) 8);

                            // update the stage
                            stage_.updateAll();

                            // toggle popup widget
                            toggleDialog();
                            break;

                        }
                        // start the game
                        case 38: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // save the current state
                            if (currentSequence_ != null) {
                                // The state is written at every start, so a new game leaves a save
                                // at once and the main menu offers continue from then on.
                                saveState();
                            }

                            // determine game type
                            Widget gs = (currentSequence_.index == 0) ? (Widget) new MenuScreen() : (Widget) new PuzzleScreen();

                            // A current sequence whose index byte is 0 gets a MenuScreen; any
                            // other value gets a PuzzleScreen.
                            stage_.addWidget(gs);

                            // update the screen
                            stage_.updateAll();

                            // toggle stage
                            toggleDialog();

                            break;
                        }

                        // Deletes the saved game without changing the screen.
                        case 39:

                            // remove the game data
                            deleteRecord("BMG5save");

                            break;

                        // continue a saved game
                        case 42: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // read game data
                            loadGameData();

                            // load the game saved state
                            loadSaveState();

                            // init the flags
                            currentSequence_.refreshFlags();

                            // game.dat is loaded first so the tables have the sizes the packed
                            // save flags expect, then the saved flags are laid over it; 38 follows
                            // from the menu's group.
                            break;
                        }

                        // deliver a message to a widget
                        case 43: {

                            // The payload is Object[] of the target Widget and the Event to hand
                            // it; a null target drops the message.
                            Object[] pl = ((Object[]) evt.payload);

                            Widget w;

                            if ((w = (Widget) pl[0]) != null) {
                                w.onMessage((Event) pl[1]);
                            }

                            break;
                        }

                        // new game confirmation
                        case 45: {

                            // clear stage
                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            TextPager tp = new TextPager(40, 60, 160, 210, LocalizedStrings.getString(21), Graphics.HCENTER, -1);
                            tp.fitToItems();

                            // add dialog widgets
                            Widget b0;
                            (b0 = new Button(createSprite(softkeysSprite), 0)).setPosition(0, screenHeight_ - b0.height);

                            Widget b1;
                            (b1 = new Button(createSprite(softkeysSprite), 2)).setPosition(screenWidth_ - b1.width, screenHeight_ - b1.height);

                            // add background
                            Widget bc = new ImageWidget(createSprite(courtImage));
                            stage_.addWidget(bc);

                            stage_.addWidget(tp);

                            stage_.leftTarget = tp;
                            stage_.rightTarget = tp;

                            stage_.addWidget(b0);
                            stage_.addWidget(b1);

                            // start a new game
                            b0.pressEvent = new Event(EV_EXECUTE_GROUP, new Event[]{new Event((short) 36), new Event((short) 38)});
                            // Confirming runs 36 then 38, which deletes the old save and starts
                            // afresh; back returns to the main menu with 22.
                            stage_.softkey1Target = b0;

                            // back to the main menu
                            b1.pressEvent = new Event((short) 22);
                            stage_.softkey2Target = b1;

                            // configure the buttons
                            b0.tapEvent = new Event((short) 7);
                            b1.tapEvent = new Event((short) 8);

                            // update the stage
                            stage_.updateAll();

                            // toggle popup widget
                            toggleDialog();

                            break;
                        }

                        // ------------------------------------

                        // screen size changed
                        case 46: {

                            // get graphics of the resized screen buffer
                            g_ = getGraphics();

                            // The payload is int[] of the new width and height from sizeChanged; a
                            // fresh Graphics is fetched above for the resized buffer.
                            int[] size = (int[]) evt.payload;
                            int width = size[0];
                            int height = size[1];

                            // get current screen mode
                            byte mode = height >= width ? MODE_PORTRAIT : MODE_LANDSCAPE;

                            // resize is needed?
                            if (mode != screenMode_) {

                                // clear flag
                                nativeResolution_ = false;

                                // store new metrics
                                resizedWidth_ = width;
                                resizedHeight_ = height;

                                // Only an orientation change counts: against the fixed portrait
                                // layout, a 320 by 240 canvas is landscape, so nativeResolution_
                                // turns false, the stage is clipped to and redrawn at the real
                                // size, and toggleDialog adds the overlay.
                                stage_.setClip(0, 0, width, height);
                                stage_.addDirtyRegion(0, 0, width, height);

                                clearArea(width, height);

                            } else {

                                // set flag
                                nativeResolution_ = true;

                                // Any size with the same orientation, e.g. 176 by 208, restores
                                // the 240 by 320 clip and the flag; keys are accepted again and
                                // showAll resumes.
                                stage_.setClip(0, 0, screenWidth_, screenHeight_);
                                stage_.addDirtyRegion(0, 0, screenWidth_, screenHeight_);

                                clearArea(screenWidth_, screenHeight_);

                            }

                            // redisplay the stage
                            stage_.updateAll();

                            // replace widget box
                            toggleDialog();

                            break;
                        }

                        // Posted by pause from hideNotify, it hides every widget; 48 from resume
                        // rescans them.
                        case 47: {

                            // hide the screen
                            stage_.hideAll();

                            break;

                        }

                        case 48: {

                            // refresh display
                            stage_.scanWidgets();

                            break;

                        }

                        // first logo screen
                        case 49: {

                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            // First logo screen, built with kind 0 and Event 50, the code of the
                            // second logo screen, which in turn carries 51.
                            SplashScreen2 ls = new SplashScreen2((byte) 0, new Event((short) 50));
                            stage_.addWidget(ls);

                            stage_.updateAll();

                            toggleDialog();

                            break;
                        }

                        // second logo screen
                        case 50: {

                            stage_.clearAll();

                            // release graphics
                            releaseResources();

                            // clear key buffers
                            clearFlags();

                            SplashScreen2 ls = new SplashScreen2((byte) 1, new Event((short) 51));
                            stage_.addWidget(ls);

                            stage_.updateAll();

                            toggleDialog();

                            break;
                        }

                        // ask for the language unless a configuration exists
                        case 51:
                            // Without a readable configuration this is a first start, so the
                            // language menu comes first and posts 25 itself; with one, the stored
                            // language and music choice are already loaded and the music question
                            // follows directly.
                            if (!loadConfig()) {
                                postEvent(new Event((short) 20));
                                break;
                            }
                            postEvent(new Event((short) 25));
                            break;

                        // --------------------------------

                        default:
                            break;
                    }

                    // The head is removed only after its handler finishes, so index 0 still refers
                    // to the current event while new ones are appended behind it.
                    eventQueue.removeElementAt(0);

                }

            }

            // Auto-repeat: each frame a held arrow adds one tick; from the -5 set at the press the
            // counter first reaches 3 after 8 frames, then restarts at 0 and fires every 3 frames,
            // which at the 50 ms frame floor is a first repeat after about 400 ms and then one
            // about every 150 ms.
            if (upHeld_) {
                upTicks_++;
                if (upTicks_ >= 3) {
                    upPressed_ = true;
                    upTicks_ = 0;
                }
            }

            if (downHeld_) {
                downTicks_++;
                if (downTicks_ >= 3) {
                    downPressed_ = true;
                    downTicks_ = 0;
                }
            }

            if (leftHeld_) {
                leftTicks_++;
                if (leftTicks_ >= 3) {
                    leftPressed_ = true;
                    leftTicks_ = 0;
                }
            }

            if (rightHeld_) {
                rightTicks_++;
                if (rightTicks_ >= 3) {
                    rightPressed_ = true;
                    rightTicks_ = 0;
                }
            }

            // Widgets are shown each frame only while running at the fixed orientation; a paused
            // or rotated canvas still paints, but showAll is skipped.
            if (!paused_) {

                if (nativeResolution_) {
                    stage_.showAll();
                }

            }

            // Painting runs every frame into the off-screen buffer, but the buffer is copied to
            // the display only when the stage reports a change.
            stage_.paintAll(g_);

            // draw on screen if any changes have been made
            if (stage_.dirty) {
                flushGraphics();
            }

            // cache ending time
            endTime_ = System.currentTimeMillis();

            frameTime_ = endTime_ - startTime_;

            // limit frame rate
            if (frameTime_ < 50L) {
                try {

                    // An interrupted sleep only shortens this frame.
                    Thread.sleep(50L - frameTime_);

                } catch (Exception e) {
                }

            }

        }

        // Reached once quit_ is set, including when init set it before the first frame; the player
        // is released and the MIDlet destroyed from the game thread.
        musicPlayer.release();
        midlet.destroyApp(false);

    }

    /**
     * Checks only that the store is listed; the record inside is not read.
     */
    private boolean hasSaveGame() {
        return recordExists("BMG5save");
    }

    /**
     * Quits the application.
     */
    public final void quit() {

        // Takes effect at the loop's next check, after the current frame has finished painting and
        // sleeping.
        quit_ = true;

    }

    /**
     * Clears all flags.
     */
    private void clearFlags() {

        // Drops pressed and held state but leaves the tick counters, since the next press resets
        // its counter to -5 anyway.
        leftPressed_ = false;
        rightPressed_ = false;
        upPressed_ = false;
        downPressed_ = false;
        fireRequested_ = false;
        softkey1Requested_ = false;
        softkey2Requested_ = false;

        upHeld_ = false;
        downHeld_ = false;
        leftHeld_ = false;
        rightHeld_ = false;

    }

//================================================================================================

    public boolean leftHeld_;
    /**
     * Set on press and cleared on release or by clearFlags; while set, the loop counts ticks and
     * raises the matching pressed flag again.
     */
    public boolean rightHeld_;
    public boolean upHeld_;
    public boolean downHeld_;
    public int downTicks_;
    public int leftTicks_;
    public int rightTicks_;

    /**
     * Processes a key press.
     *
     * @param keyCode
     */
    public final void keyPressed(int keyCode) {

        // ignore keys unless the screen has its native resolution
        if (!nativeResolution_) {
            // Keys are dropped while the orientation differs from the fixed layout and the overlay
            // is shown.
            return;
        }

        // determine game key direction
        try {

            // Game actions are checked first, so a phone's arrow and fire mapping takes precedence
            // over the digit checks; getGameAction throws for codes it doesn't know, and that case
            // falls through to the raw checks.
            switch (getGameAction(keyCode)) {
                case Canvas.UP: {

                    // A press acts at once through the pressed flag and arms auto-repeat with a -5
                    // tick delay.
                    upPressed_ = true;
                    upHeld_ = true;
                    upTicks_ = -5;

                    return;

                }
                case Canvas.LEFT: {

                    leftPressed_ = true;
                    leftHeld_ = true;
                    leftTicks_ = -5;

                    return;

                }
                case Canvas.RIGHT: {

                    rightPressed_ = true;
                    rightHeld_ = true;
                    rightTicks_ = -5;

                    return;

                }
                case Canvas.DOWN: {

                    downPressed_ = true;
                    downHeld_ = true;
                    downTicks_ = -5;

                    return;

                }
                case Canvas.FIRE:

                    // some phones report FIRE when a soft key is pressed
                    if ((keyCode == getKeyCode(Canvas.FIRE)) ||
                        (keyCode == Canvas.KEY_NUM5)) {
                        fireRequested_ = true;
                        return;
                    } else {

                        // Codes listed here are not treated as fire; they leave this switch and
                        // reach the raw-code soft key checks below, while any other code reported
                        // as fire still sets the fire flag.
                        if ((keyCode == -6) ||
                            (keyCode == -7) ||
                            (keyCode == -20) ||
                            (keyCode == -21) ||
                            (keyCode == -22) ||
                            (keyCode == -19)) {
                            // handled as a soft key below
                            break;
                        }

                        fireRequested_ = true;

                        return;

                    }

                default:
                    break;
            }

        } catch (Exception e) {
        } // in case getGameAction() throws an exception

        // handle general keys
        switch (keyCode) {
            // Digits 2, 4, 6 and 8 mirror the arrows with the same held state and repeat delay,
            // and 5 is fire; they are reached when the phone gives them no game action.
            case Canvas.KEY_NUM2: // up

                upPressed_ = true;
                upHeld_ = true;
                upTicks_ = -5;

                return;

            case Canvas.KEY_NUM4: // left

                leftPressed_ = true;
                leftHeld_ = true;
                leftTicks_ = -5;

                return;

            case Canvas.KEY_NUM5: // fire

                fireRequested_ = true;

                return;

            case Canvas.KEY_NUM6: // right

                rightPressed_ = true;
                rightHeld_ = true;
                rightTicks_ = -5;

                return;

            case Canvas.KEY_NUM8: // down

                downPressed_ = true;
                downHeld_ = true;
                downTicks_ = -5;

                return;

            // Soft key codes differ between phones, so known raw codes are matched for each side
            // first, and any other code falls back to its key name.
            default:
                // check for left softkey
                if ((keyCode == -6) ||
                    (keyCode == -21) ||
                    (keyCode == -202) ||
                    (keyCode == 0x0000E001) ||
                    (keyCode == 0x10020000)) {
                    softkey1Requested_ = true;

                    return;
                }

                // check for right softkey
                if ((keyCode == -7) ||
                    (keyCode == -22) ||
                    (keyCode == -19) ||
                    (keyCode == -203) ||
                    (keyCode == 0x001B0000) ||
                    (keyCode == 0x0000E002)) {
                    softkey2Requested_ = true;

                    return;
                }

                // get the key name
                try {
                    // Lowercased name fallback: a name containing soft and 1, or left and soft, is
                    // the left soft key (SOFT1, Left Soft); one containing soft and 2, or right
                    // and soft, is the right. A null name or a rejected code raises an exception
                    // that is ignored.
                    String keyName = getKeyName(keyCode).toLowerCase();

                    // check for softkey 1
                    if (((keyName.indexOf("soft") >= 0) && (keyName.indexOf("1") >= 0)) ||
                        ((keyName.indexOf("left") >= 0) && (keyName.indexOf("soft") >= 0))) {
                        softkey1Requested_ = true;

                    } else {
                        // check for softkey 2
                        if (((keyName.indexOf("soft") >= 0) && (keyName.indexOf("2") >= 0)) ||
                            ((keyName.indexOf("right") >= 0) && (keyName.indexOf("soft") >= 0))) {
                            softkey2Requested_ = true;
                        }
                    }

                } catch (Exception e) {
                }

        }

    }

    /**
     * Processes a key release.
     *
     * @param keyCode
     */
    public final void keyReleased(int keyCode) {

        // Releases only clear held state, ending auto-repeat; the pressed flag stays set, so a
        // press and release within one frame still delivers once. Fire and soft keys have no held
        // state and are ignored here.
        try {

            switch (getGameAction(keyCode)) {
                case Canvas.UP: {

                    upHeld_ = false;

                    return;

                }
                case Canvas.LEFT: {

                    leftHeld_ = false;

                    return;

                }
                case Canvas.RIGHT: {

                    rightHeld_ = false;

                    return;

                }
                case Canvas.DOWN: {

                    downHeld_ = false;

                    return;

                }
                default:
                    break;

            }

        } catch (Exception e) {
        } // in case getGameAction() throws an exception

        // handle general keys
        switch (keyCode) {
            case Canvas.KEY_NUM2: // up

                upHeld_ = false;

                return;

            case Canvas.KEY_NUM4: // left

                leftHeld_ = false;

                return;

            case Canvas.KEY_NUM6: // right

                rightHeld_ = false;

                return;

            case Canvas.KEY_NUM8: // down

                downHeld_ = false;

                return;

            default:
                return;

        }

    }

    /**
     * Loads the game data from file.
     */
    private void loadGameData() {

        // Rebuilds all game tables from game.dat for the current language, in file order; records
        // can only refer to entries defined before them, since room commands look up rooms and
        // sequences look up actors by index.
        DataInputStream dis;
        InputStream is = null;

        // clear all game tables
        stringTable_.removeAllElements();
        // Truncating keeps the global graphics loaded by init at their indices and drops those
        // added by a previous load; the other tables hold only game content and are emptied.
        imageTable_.setSize(imageCount_);
        spriteTable_.setSize(spriteCount_);
        actorTable_.removeAllElements();
        roomTable_.removeAllElements();
        sequenceTable_.removeAllElements();
        itemTable_.removeAllElements();
        tagTable_.removeAllElements();

        // Sequence and tag references are cleared so none from an earlier load survive when the
        // new data lacks them.
        initialSequence_ = null;
        currentSequence_ = null;
        playerTag_ = null;
        narratorTag_ = null;

        try {
            is = this.getClass().getResourceAsStream("/game.dat");
            dis = new DataInputStream(is);

            while (true) {

                // Every record starts with a short token and a short argument; only unknown tokens
                // use the argument, as a byte count to skip. Reading ends with EOFException at the
                // end of the data, and any other exception stops with whatever was loaded so far.
                short token = dis.readShort();
                short tokenArg = dis.readShort();

                switch (token) {

                    // strings with 7 languages
                    case 0x04: {

                        // section name
                        dis.readUTF();

                        // read all languages
                        for (int i = 0; i < 7; i++) {

                            // store only selected language
                            String s = dis.readUTF();
                            // Each block holds one UTF string per language column in order, and
                            // only column language is kept, so string ids follow block order
                            // within the chosen language; with language 3, the fourth string of
                            // each block is kept.
                            if (i == language) {
                                addString(s);
                            }
                        }

                        break;
                    }

                    // item
                    case 0x08: {

                        // Item records keep only the new state object; the name and two shorts are
                        // read and discarded.
                        TriggerState item = new TriggerState();

                        dis.readUTF();
                        dis.readShort();
                        dis.readShort();

                        itemTable_.addElement(item);

                        break;
                    }

                    // room command
                    case 0x09: {

                        // A room command appends a Record of op code and object id to an already
                        // defined room; an unknown room index throws and ends loading.
                        short roomId = dis.readShort();

                        byte opCode = dis.readByte();

                        short objectId = dis.readShort();

                        EventScript room = (EventScript) roomTable_.elementAt(roomId);

                        Record command = new Record();

                        command.kind = opCode;
                        command.value = objectId;

                        room.commands.addElement(command);

                        break;
                    }

                    // initial sequence
                    case 0x0a: {

                        short v;

                        // A negative index leaves no initial sequence.
                        if ((v = dis.readShort()) >= 0) {
                            initialSequence_ = (Group) sequenceTable_.elementAt(v);
                        }

                        break;
                    }

                    // room
                    case 0x0b: {

                        // Rooms start inactive; kind and the done and enabled flags come from the
                        // file, and enabled is the flag that saves persist.
                        EventScript room;
                        (room = new EventScript()).kind = dis.readShort();

                        room.done = dis.readBoolean();

                        room.enabled = dis.readBoolean();

                        room.active = false;

                        roomTable_.addElement(room);

                        break;
                    }

                    // image
                    case 0x0d: {

                        String imageName = dis.readUTF();

                        addImage(imageName);

                        break;
                    }

                    // actor
                    case 0x0e: {

                        // Actor record: a discarded name, an image index relative to the file's
                        // own images, the initial shown flag, then name-value properties.
                        dis.readUTF();

                        short imageIndex = dis.readShort();
                        // Shifts past the global images: with the 20 images init adds, file image
                        // 0 becomes image-table index 20, while -1 is kept as is.
                        if (imageIndex != -1) {
                            imageIndex += imageCount_;
                        }

                        Actor actor;
                        (actor = new Actor()).shown = dis.readBoolean();

                        // The frame size stays 0 by 0 unless the properties give it; createSprite
                        // cuts frames only when both values are positive and otherwise uses the
                        // whole image.
                        int sw = 0, sh = 0;

                        short count = dis.readShort();

                        for (int i = 0; i < count; i++) {

                            String caption = dis.readUTF(),
                                value = dis.readUTF();

                            // Position and frame size keys carry the layout size as a prefix, so
                            // only keys such as 240x320.position.x apply and those for other
                            // resolutions are skipped.
                            if (caption.equals(screenWidth_ + "x" + screenHeight_ + ".position.x")) {
                                actor.positionX = Short.parseShort(value);
                            } else if (caption.equals(screenWidth_ + "x" + screenHeight_ + ".position.y")) {
                                actor.positionY = Short.parseShort(value);
                            } else if (caption.equals(screenWidth_ + "x" + screenHeight_ + ".frame.width")) {
                                sw = Short.parseShort(value);
                            } else if (caption.equals(screenWidth_ + "x" + screenHeight_ + ".frame.height")) {
                                sh = Short.parseShort(value);
                            } else if (caption.equals("group")) {
                                actor.linkKey = value;
                            } else if (caption.equals("play.actor")) {
                                actor.characterName = value;
                            } else if (caption.equals("frame.sequence")) {

                                // Splits the comma list by hand: "1, 2,3" gives 1, 2 and 3, an
                                // empty piece as in "1,,2" becomes frame 0, and a trailing comma
                                // adds nothing because the last piece is taken only when text
                                // follows the final comma.
                                Vector frames = new Vector(10, 10);

                                int cidx;

                                int vlen = value.length();
                                int num = 0;

                                // split at commas
                                for (cidx = 0; cidx < vlen; cidx++) {

                                    if (value.charAt(cidx) == ',') {
                                        try {
                                            frames.addElement(value.substring(num, cidx).trim());
                                        } catch (Exception e) {
                                        }
                                        num = cidx + 1;
                                    }

                                }

                                if (num < cidx) {
                                    try {
                                        frames.addElement(value.substring(num).trim());
                                    } catch (Exception e) {
                                    }
                                }

                                // store the frame numbers
                                if (frames.size() != 0) {

                                    // The actor's sequence is replaced only when at least one
                                    // piece was found.
                                    actor.frameSequence = new short[frames.size()];

                                    for (int i2 = 0; i2 < actor.frameSequence.length; i2++) {

                                        try {
                                            actor.frameSequence[i2] = Short.parseShort((String) frames.elementAt(i2));
                                        } catch (Exception e) {
                                            actor.frameSequence[i2] = 0;
                                        }

                                    }

                                }

                            }
                        }

                        // Each actor gets its own sprite entry after the global ones; with image
                        // index -1 the entry refers to no image and createSprite returns null for
                        // it.
                        actor.spriteId = addSprite(imageIndex, sw, sh);

                        actorTable_.addElement(actor);

                        break;
                    }

                    // sequence
                    case 0x0f: {

                        // Sequence record: an index byte (0 selects the MenuScreen in event 38), a
                        // discarded name, option ids, then the ids of its actors.
                        Group group;
                        (group = new Group()).index = dis.readByte();

                        dis.readUTF();

                        short count = dis.readShort();

                        group.optionIds = new short[count];

                        for (int i = 0; i < count; i++) {
                            group.optionIds[i] = dis.readShort();
                        }

                        // register actors
                        short actorCount = dis.readShort();

                        group.visibleIds = new short[actorCount];

                        // The position this group will take in sequenceTable_; each listed actor
                        // is stamped with it, so actors must be defined before the sequences that
                        // name them.
                        short seq = (short) sequenceTable_.size();

                        for (int i = 0; i < actorCount; i++) {

                            group.visibleIds[i] = dis.readShort();

                            Actor ga = (Actor) actorTable_.elementAt(group.visibleIds[i]);
                            ga.groupIndex = seq;

                        }

                        sequenceTable_.addElement(group);

                        break;
                    }

                    // tag
                    case 0x10: {

                        // Tag record: text, a discarded short and skipped name-value attributes;
                        // the player and narrator tags are remembered by name, ignoring case.
                        Tag tag;
                        (tag = new Tag()).text = dis.readUTF();

                        String name = tag.text.toLowerCase();

                        dis.readShort();

                        // skip attributes
                        short count = dis.readShort();
                        for (int i = 0; i < count; i++) {
                            dis.readUTF();
                            dis.readUTF();
                        }

                        // store the tag
                        tagTable_.addElement(tag);

                        if (name.equals("player")) {
                            playerTag_ = tag;
                        } else if (name.equals("narrator")) {
                            narratorTag_ = tag;
                        }

                        break;
                    }

                    // linked room
                    case 0x11: {

                        // Same as a room record, with a target short read last.
                        EventScript room;
                        (room = new EventScript()).kind = dis.readShort();

                        room.done = dis.readBoolean();

                        room.enabled = dis.readBoolean();

                        room.active = false;

                        room.target = dis.readShort();

                        roomTable_.addElement(room);

                        break;
                    }

                    // item with id
                    case 0x12: {

                        TriggerState item = new TriggerState();

                        dis.readUTF();
                        dis.readShort();
                        dis.readShort();

                        // Differs from token 0x08 only by this trailing id.
                        item.id = dis.readShort();

                        itemTable_.addElement(item);

                        break;
                    }

                    // strings with 8 languages
                    case 0x13: {

                        // Same as token 0x04 but with eight language columns.
                        dis.readUTF();

                        // read all languages
                        for (int i = 0; i < 8; i++) {

                            // store only selected language
                            String s = dis.readUTF();
                            if (i == language) {
                                addString(s);
                            }
                        }

                        break;
                    }

                    default:
                        // For tokens this reader doesn't parse, the argument is taken as the
                        // record's remaining length and that many bytes are skipped.
                        dis.skip(tokenArg);
                }
            }

        } catch (EOFException eofe) {

        } catch (Exception e) {
        } finally {

            // nothing to do if this failed
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }

        }

    }

// ------------------------------------------------------------------------------

    /**
     * Loads the user configuration.
     */
    private boolean loadConfig() {

        // read item 1
        DataInputStream dis = readRecord("BMG5conf");

        try {

            // The layout is a language byte then a music boolean, matching saveConfig; a missing
            // store makes readRecord return null, so this read throws and the method returns
            // false, and the close in finally fails quietly.
            language = dis.readByte();

            musicEnabled = dis.readBoolean();

        } catch (Exception e) {

            return false;

        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }

        return true;

    }

    /**
     * Saves the user configuration.
     */
    private void saveConfig() {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {

            dos.writeByte(language);

            dos.writeBoolean(musicEnabled);

        } catch (Exception e) {

            // On a write failure nothing is stored and the previous configuration remains.
            return;

        } finally {
            try {
                dos.close();
            } catch (Exception e) {
            }
        }

        // just rewrite the whole record
        writeRecord("BMG5conf", bos.toByteArray());

    }

    /**
     * Restores the current sequence and the room, actor and item flags from BMG5save onto tables
     * that loadGameData has just built; each bit is applied by position, so the tables must have
     * the lengths they had when the save was written.
     */
    private void loadSaveState() {

        DataInputStream dis = readRecord("BMG5save");

        // restore the game data
        try {

            // restore game sequence number
            currentSequence_ = (Group) sequenceTable_.elementAt(dis.readShort());

            // restore flags
            int idx = 0;

            int bits, bit;

            // load room flags
            bits = 0;

            // Flags are packed eight per byte, lowest bit first, with the last byte partly used:
            // 10 rooms take two bytes, rooms 0 to 7 from bits 0 to 7 of the first and rooms 8 and
            // 9 from bits 0 and 1 of the second. An empty table reads no bytes.
            while (bits < roomTable_.size()) {

                // read a new byte
                byte b = dis.readByte();

                bit = 0;

                // process each bit
                do {

                    EventScript room;
                    (room = (EventScript) roomTable_.elementAt(idx)).enabled = (((b >>> bit) & 0x01)
                        == 1);

                    // move to the next flag
                    idx++;


                    // Stops mid-byte after the last entry; the unused high bits are ignored.
                    if (idx == roomTable_.size()) {
                        break;
                    } else {
                        bit++;
                    }

                } while (bit < 8);

                bits += 8;

            }

            // clear index
            idx = 0;

            // load actor flags
            bits = 0;

            // Actor shown flags follow in the same packing.
            while (bits < actorTable_.size()) {

                // read a new byte
                byte b = dis.readByte();

                bit = 0;

                // process each bit
                do {

                    Actor actor;
                    (actor = (Actor) actorTable_.elementAt(idx)).shown = (((b >>> bit) & 0x01)
                        == 1);


                    // move to the next flag
                    idx++;


                    if (idx == actorTable_.size()) {
                        break;
                    } else {
                        bit++;
                    }

                } while (bit < 8);

                bits += 8;

            }

            // clear index
            idx = 0;

            // load item flags
            bits = 0;

            // Item state flags come last.
            while (bits < itemTable_.size()) {

                // read a new byte
                byte b = dis.readByte();

                bit = 0;

                // process each bit
                do {

                    TriggerState item;
                    (item = (TriggerState) itemTable_.elementAt(idx)).state = (((b >>> bit) & 0x01) ==
                        1);

                    // move to the next flag
                    idx++;


                    if (idx == itemTable_.size()) {
                        break;
                    } else {
                        bit++;
                    }

                } while (bit < 8);

                bits += 8;

            }

        } catch (Exception e) {

            // a save that can't be read starts the game anew
            loadGameData();
            // Any failure, including a missing store where readRecord returned null, reloads
            // game.dat and restarts from the initial sequence, discarding flags already applied.
            currentSequence_ = initialSequence_;

        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Saves the current game state.
     */
    private void saveState() {

        // create output streams
        ByteArrayOutputStream bos =
            new ByteArrayOutputStream(
            2 + roomTable_.size() / 8 + 1 + actorTable_.size() / 8 + 1 + itemTable_.
            size() / 8 + 1);
        // The size passed above is only a starting capacity: 2 for the sequence short plus size /
        // 8 + 1 per table, e.g. 10 rooms reserve 2 bytes, the same 2 the loop writes for them.
        DataOutputStream dos = new DataOutputStream(bos);

        // store the game data
        try {

            // store game sequence number
            dos.writeShort(sequenceTable_.indexOf(currentSequence_));

            // After the sequence position, the three flag tables follow in the order loadSaveState
            // reads them: room enabled, actor shown, item state.
            int idx = 0;

            int bits, bit;
            byte b;

            // save room flags
            bits = 0;

            while (bits < roomTable_.size()) {

                // reset bits
                b = 0;

                bit = 0;

                // process each bit
                do {

                    EventScript room;
                    if ((room = (EventScript) roomTable_.elementAt(idx)).enabled) {
                        // Sets bit number bit for each true flag, mirroring the read side: the
                        // tenth of 10 rooms sets bit 1 of the second byte.
                        b |= 0x01 << bit;
                    }

                    // move to the next flag
                    idx++;

                    if (idx == roomTable_.size()) {
                        break;
                    } else {
                        bit++;
                    }

                } while (bit < 8);

                // store value
                dos.write(b);

                bits += 8;

            }

            // clear index
            idx = 0;

            // save actor flags
            bits = 0;

            while (bits < actorTable_.size()) {

                // reset bits
                b = 0;

                bit = 0;

                // process each bit
                do {

                    Actor actor;
                    if ((actor = (Actor) actorTable_.elementAt(idx)).shown) {
                        b |= 0x01 << bit;
                    }

                    // move to the next flag
                    idx++;

                    if (idx == actorTable_.size()) {
                        break;
                    } else {
                        bit++;
                    }

                } while (bit < 8);

                // store value
                dos.write(b);

                bits += 8;

            }

            // clear index
            idx = 0;

            // save item flags
            bits = 0;

            while (bits < itemTable_.size()) {

                // reset bits
                b = 0;

                bit = 0;

                // process each bit
                do {

                    TriggerState item;
                    if ((item = (TriggerState) itemTable_.elementAt(idx)).state) {
                        b |= 0x01 << bit;
                    }

                    // move to the next flag
                    idx++;

                    if (idx == itemTable_.size()) {
                        break;
                    } else {
                        bit++;
                    }

                } while (bit < 8);

                // store value
                dos.write(b);

                bits += 8;

            }

        } catch (Exception e) {

            // A failure while packing stores nothing, keeping any earlier save.
            return;

        } finally {
            try {
                dos.close();
            } catch (Exception e) {
            }
        }

        // just rewrite the whole record
        writeRecord("BMG5save", bos.toByteArray());

    }

    // -----------------------------------------------------------------------

    /**
     * Rewrites the contents of record 1 to persistent storage.
     *
     * @param data record data
     */
    private void writeRecord(String id, byte[] data) {

        // Replaces the whole store: deleting it first means the single addRecord gets record id 1
        // in a fresh store, the id readRecord reads.
        RecordStore record;

        // erase the old data
        deleteRecord(id);

        try {

            // open the store
            record = RecordStore.openRecordStore(id, true);

            // just add the record
            record.addRecord(data, 0, data.length);

            // close the store
            record.closeRecordStore();

        } catch (Exception e) {
        }

    }

    /**
     * Deletes the persistent storage record store.
     */
    private static void deleteRecord(String name) {

        try {
            // A missing store throws here and is ignored, so callers can delete unconditionally.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        } // in case the record store does not exist

    }

    /**
     * Returns a data input stream to the persistent storage content at record 1,
     * or <code>null</code> if the record can't be read.
     */
    private static DataInputStream readRecord(String id) {

        // The stream wraps the byte array returned by getRecord, so it stays readable after the
        // store is closed below; null is returned when the store or record 1 can't be read.
        DataInputStream dis;
        RecordStore record = null;

        try {

            // open the store
            record = RecordStore.openRecordStore(id, false);

            // get input stream
            dis = new DataInputStream(new ByteArrayInputStream(record.getRecord(1)));

            // close the store
            record.closeRecordStore();

        } catch (Exception e) {
            dis = null;

            // close the store the record could not be read from
            try {
                // record is still null if opening failed; that close then throws and is ignored.
                record.closeRecordStore();
            } catch (Exception ex) {
            }
        }

        return dis;

    }

    /**
     * Returns <code>true</code> if the given record exists.
     */
    private static boolean recordExists(String name) {

        String[] list;

        // listRecordStores returns null when the MIDlet has no stores, which counts as not found;
        // otherwise names must match exactly.
        if ((list = RecordStore.listRecordStores()) != null) {

            // look for the given record
            for (int i = 0; i < list.length; i++) {

                // if it's found, just quit
                if (list[i].compareTo(name) == 0) {
                    return true;
                }

            }

        }

        // it seems it doesn't exist yet...
        return false;

    }


    // ------------------------------------------------------------------------------

    /**
     * Returns a random integer between 0 (inclusive) and max (exclusive).
     */
    public static int randomInt(int max) {

        // max must be positive; nextInt throws for zero or negative values.
        return random_.nextInt(max);

    }

    /**
     * Performs 16.16 fixed point division in 64 bit.
     */
    public static final int fixedDivide(int n, int d) {

        // Shifting left 32 before dividing and right 16 after keeps 16 fractional bits without
        // overflow: 1.0 / 2.0 is 65536 / 131072, giving 2^48 / 2^17 = 2^31, then 2^15 = 32768,
        // which is 0.5. A zero divisor throws ArithmeticException.
        return (int) (((long) n << 32) / d >> 16);

    }

    /**
     * Performs 16.16 fixed point multiplication in 64 bit.
     */
    public static final int fixedMultiply(int i0, int i1) {

        // The product is formed in 64 bits and shifted back by 16: 2.0 times 1.5 is 131072 times
        // 98304 = 3 times 2^32, which shifts to 196608, that is 3.0.
        return (int) (((long) i0 * i1) >> 16);

    }

//================================================================================================

    /**
     * Implements the pointer press interface.
     *
     * @param x
     * @param y
     */
    public final void pointerPressed(int x, int y) {

        // Pointer callbacks only enqueue; the coordinates are boxed into an Integer[] and handled
        // by the game thread in its next queue pass.
        postEvent(new Event((short) 16, new Integer[]{new Integer(x), new Integer(y)}));

    }

    /**
     * Implements the pointer release interface.
     *
     * @param x
     * @param y
     */
    public final void pointerReleased(int x, int y) {

        postEvent(new Event((short) 18, new Integer[]{new Integer(x), new Integer(y)}));

    }

    /**
     * Implements the pointer drag interface.
     *
     * @param x
     * @param y
     */
    public final void pointerDragged(int x, int y) {

        // Drags are queued as code 17 with the same payload.
        postEvent(new Event((short) 17, new Integer[]{new Integer(x), new Integer(y)}));

    }

    // ===================================================================================================================

    /**
     * Adds a string to the string table.
     */
    private static short addString(String string) {

        // Ids are table positions, so the first string kept after loadGameData clears the table
        // gets 0.
        short id = (short) stringTable_.size();

        stringTable_.addElement(string);

        return id;

    }

    /**
     * Adds an image to the image table.
     */
    private static short addImage(String path) {

        // Only the path is recorded; the Image is loaded by getImage on first use.
        short id = (short) imageTable_.size();

        Object[] item;

        (item = new Object[2])[0] = path;
        item[1] = null;
        imageTable_.addElement(item);

        return id;

    }

    /**
     * Returns an image with the specified index, loading it from file
     * if it's not already there.
     */
    private static Image getImage(int index) {

        try {
            Object[] data;
            Image image;

            // get item
            data = (Object[]) imageTable_.elementAt(index);

            // create the item if needed
            if (data[1] == null) {
                // Paths are stored without a leading slash and resolved from the JAR root here; a
                // missing or unreadable file or a bad index makes the method return null, leaving
                // the slot empty so the next call tries again.
                data[1] = Image.createImage("/" + data[0]);
            }

            image = (Image) data[1];

            return image;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Adds a single-frame sprite for a static image.
     *
     * @param id image index
     */
    private static short addImageSprite(int id) {

        // Zero width and height make createSprite build a single frame from the whole image.
        return addSprite(id, 0, 0);

    }

    /**
     * Adds a sprite to the sprite table.
     */
    private static short addSprite(int id, int width, int height) {

        // allocate data buffer
        final Object[] data;

        // Returns the new entry's position; the Sprite itself is built later by createSprite.
        short tableIndex = (short) spriteTable_.size();

        data = new Object[4];

        data[0] = new Short((short) id);
        data[1] = new Short((short) width);
        data[2] = new Short((short) height);
        data[3] = null;

        // store
        spriteTable_.addElement(data);

        return tableIndex;

    }

    /**
     * Returns the source image of the sprite with the specified index.
     */
    public static Image getSpriteImage(int index) {

        try {
            Object[] data;
            short imageIndex;
            Image image;

            // get item
            data = (Object[]) spriteTable_.elementAt(index);

            // get source image index
            imageIndex = ((Short) data[0]).shortValue();

            // Goes through getImage, so the source image is loaded if needed but no Sprite is
            // built.
            image = getImage(imageIndex);

            return image;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns a sprite with the specified index, creating it from its
     * image if it's not already there.
     */
    public static Sprite createSprite(int index) {

        try {
            Object[] data;
            short imageIndex, width, height;
            Image image;

            // get item
            data = (Object[]) spriteTable_.elementAt(index);

            // create the item if needed
            if (data[3] == null) {

                imageIndex = ((Short) data[0]).shortValue();
                width = ((Short) data[1]).shortValue();
                height = ((Short) data[2]).shortValue();

                if ((image = getImage(imageIndex)) != null) {
                    // Both dimensions must be positive to cut frames: 20 by 20 on a 100 by 40
                    // image gives 10 frames, while 0 by 0 gives one frame of the whole image.
                    // Frame sizes that don't divide the image make the Sprite constructor throw,
                    // and null is returned.
                    data[3] = ((width > 0) && (height > 0)) ? new Sprite(image, width, height)
                        :
                        new Sprite(image);
                }

            }

            // Repeated calls return the same cached Sprite until releaseResources or releaseSprite
            // clears it, so widgets built from one index on a screen share one Sprite object; a
            // failed image load caches nothing.
            return (Sprite) data[3];

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Adds an animation to the animation table.
     */
    private static short addAnimation(int spriteIndex) {

        // allocate data buffer
        final Object[] data;

        short tableIndex = (short) animationTable_.size();

        data = new Object[2];

        data[0] = new Short((short) spriteIndex);
        data[1] = null;

        // store
        animationTable_.addElement(data);

        return tableIndex;

    }

    /**
     * Returns an animation with the specified index, building it from
     * its sprite if it's not already there.
     */
    public static Animation getAnimation(int index) {

        try {
            Object[] dataItem;

            // get item
            dataItem = (Object[]) animationTable_.elementAt(index);

            // create the item if needed
            if (dataItem[1] == null) {
                // Built on first request from whatever createSprite returns, possibly null, and
                // cached until releaseResources resets and drops it.
                dataItem[1] = new Animation(createSprite(((Short) dataItem[0]).shortValue()));
            }

            return (Animation) dataItem[1];

        } catch (Exception e) {
            return null;
        }

    }

//===============================================================================================================

    private static void releaseImage(int index) {

        // Clears only the cached Image; the path stays, so the next getImage reloads it.
        try {
            Object[] data;

            // get item
            data = (Object[]) imageTable_.elementAt(index);

            // destroy the item
            data[1] = null;
        } catch (Exception e) {
        }

    }

    public static void releaseSprite(int index) {

        // Drops the cached Sprite and also its source image, even when other sprite entries were
        // cut from the same image.
        try {
            Object[] data;

            // get item
            data = (Object[]) spriteTable_.elementAt(index);

            // release image
            releaseImage(((Short) data[0]).shortValue());

            // destroy the item
            data[3] = null;
        } catch (Exception e) {
        }

    }

    /**
     * Disposes all currently allocated images, sprites and animations.
     */
    private static void releaseResources() {

        // Empties every cache slot but keeps all entries, so indices stay valid and the next
        // createSprite or getImage reloads from file; each screen builder calls it right after
        // clearing the stage.
        for (int i = 0; i < imageTable_.size(); i++) {

            Object[] imgItem;
            imgItem = (Object[]) imageTable_.elementAt(i);

            imgItem[1] = null;

        }

        for (int i = 0; i < spriteTable_.size(); i++) {

            Object[] sprItem;
            sprItem = (Object[]) spriteTable_.elementAt(i);

            sprItem[3] = null;

        }

        Object[] ani;

        for (int i = 0; i < animationTable_.size(); i++) {

            ani = (Object[]) animationTable_.elementAt(i);

            if (ani[1] != null) {

                ((Animation) ani[1]).reset();
                ani[1] = null;

            }
        }

        // call the garbage collector
        System.gc();

    }

}
