/*
 * A timed splash screen that shows one logo on a coloured full-screen backdrop, and in mode 0 also
 * a caption on a footer bar. Every part carries the constructor's event as both press and tap
 * event. Otherwise update posts event 2 once 3.5 seconds have passed since attachment, and onTick
 * keeps the layout fitted to the current screen size.
 */
package unnamed;

public final class SplashScreen2 extends Widget {

    public ImageWidget logo, caption;
    public ColorBox background, footerBar;
    public long startTime;

    public SplashScreen2(byte mode, Event evt) {
        // Mode 1 builds only the logo and the backdrop, leaving caption and footerBar null;
        // onAttach depends on addWidget skipping nulls, and onTick checks for them.
        if (mode == 0) {
            this.logo = new ImageWidget(GameMain.createSprite(GameMain.publisherLogoImage));
            this.caption = new ImageWidget(GameMain.createSprite(GameMain.publisherSiteImage));
            this.background = new ColorBox(0, 0, GameMain.screenWidth_, GameMain.screenHeight_, 16678955);
            this.footerBar = new ColorBox(0, GameMain.screenHeight_ - this.caption.height - 10, GameMain.screenWidth_, this.caption.height + 10, 16777215);
            this.logo.pressEvent = evt;
            this.caption.pressEvent = evt;
            this.background.pressEvent = evt;
            this.footerBar.pressEvent = evt;
            this.logo.tapEvent = evt;
            this.caption.tapEvent = evt;
            this.background.tapEvent = evt;
            this.footerBar.tapEvent = evt;
        } else if (mode == 1) {
            this.logo = new ImageWidget(GameMain.createSprite(GameMain.partnerLogoImage));
            this.background = new ColorBox(0, 0, GameMain.screenWidth_, GameMain.screenHeight_, 16777215);
            this.logo.pressEvent = evt;
            this.background.pressEvent = evt;
            this.logo.tapEvent = evt;
            this.background.tapEvent = evt;
        }
    }

    public final void onAttach() {
        GameMain.stage_.addWidget(this.background);
        GameMain.stage_.addWidget(this.footerBar);
        GameMain.stage_.addWidget(this.logo);
        GameMain.stage_.addWidget(this.caption);
        GameMain.stage_.fireTarget = this.logo;
        GameMain.stage_.softkey1Target = this.logo;
        GameMain.stage_.softkey2Target = this.logo;
        // The timeout in update counts from here, so it starts when the splash is attached, not
        // when it is built.
        this.startTime = System.currentTimeMillis();
    }

    public final void onTick() {
        // Refitted on every tick so the layout follows a change in screen size; a 20-pixel caption
        // gives a 30-pixel footer bar at screenHeight - 30.
        this.background.setWidth(GameMain.screenWidth_);
        this.background.setHeight(GameMain.screenHeight_);
        this.logo.centerOnScreen();
        if (this.footerBar != null && this.caption != null) {
            this.footerBar.setWidth(GameMain.screenWidth_);
            this.footerBar.setHeight(this.caption.height + 10);
            this.footerBar.setPosition(0, GameMain.screenHeight_ - this.caption.height - 10);
            this.caption.centerOn(this.footerBar);
        }
    }

    public final void update() {
        // leave the splash screen after 3.5 seconds
        if (System.currentTimeMillis() - this.startTime > 3500L) {
            GameMain.postEvent(new Event((short) 2));
        }
    }

    public final void dispose() {
        this.caption = this.logo = null;
        this.background = this.footerBar = null;
    }
}
