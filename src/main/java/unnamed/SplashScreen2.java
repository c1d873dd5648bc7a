package unnamed;

public final class SplashScreen2 extends Widget {

    public ImageWidget backButton, okButton;
    public ColorBox background, footerBar;
    public long startTime;

    public SplashScreen2(byte mode, Event evt) {
        if (mode == 0) {
            this.backButton = new ImageWidget(GameMain.createSprite(GameMain.publisherLogoImage));
            this.okButton = new ImageWidget(GameMain.createSprite(GameMain.publisherSiteImage));
            this.background = new ColorBox(0, 0, GameMain.screenWidth_, GameMain.screenHeight_, 16678955);
            this.footerBar = new ColorBox(0, GameMain.screenHeight_ - this.okButton.height - 10, GameMain.screenWidth_, this.okButton.height + 10, 16777215);
            this.backButton.pressEvent = evt;
            this.okButton.pressEvent = evt;
            this.background.pressEvent = evt;
            this.footerBar.pressEvent = evt;
            this.backButton.tapEvent = evt;
            this.okButton.tapEvent = evt;
            this.background.tapEvent = evt;
            this.footerBar.tapEvent = evt;
        } else if (mode == 1) {
            this.backButton = new ImageWidget(GameMain.createSprite(GameMain.partnerLogoImage));
            this.background = new ColorBox(0, 0, GameMain.screenWidth_, GameMain.screenHeight_, 16777215);
            this.backButton.pressEvent = evt;
            this.background.pressEvent = evt;
            this.backButton.tapEvent = evt;
            this.background.tapEvent = evt;
        }
    }

    public final void onAttach() {
        GameMain.stage_.addWidget(this.background);
        GameMain.stage_.addWidget(this.footerBar);
        GameMain.stage_.addWidget(this.backButton);
        GameMain.stage_.addWidget(this.okButton);
        GameMain.stage_.fireTarget = this.backButton;
        GameMain.stage_.softkey1Target = this.backButton;
        GameMain.stage_.softkey2Target = this.backButton;
        this.startTime = System.currentTimeMillis();
    }

    public final void onTick() {
        this.background.setWidth(GameMain.screenWidth_);
        this.background.setHeight(GameMain.screenHeight_);
        this.backButton.centerOnScreen();
        if (this.footerBar != null && this.okButton != null) {
            this.footerBar.setWidth(GameMain.screenWidth_);
            this.footerBar.setHeight(this.okButton.height + 10);
            this.footerBar.setPosition(0, GameMain.screenHeight_ - this.okButton.height - 10);
            this.okButton.centerOn(this.footerBar);
        }
    }

    public final void update() {
        // leave the splash screen after 3.5 seconds
        if (System.currentTimeMillis() - this.startTime > 3500L) {
            GameMain.postEvent(new Event((short) 2));
        }
    }

    public final void dispose() {
        this.okButton = this.backButton = null;
        this.background = this.footerBar = null;
    }
}
