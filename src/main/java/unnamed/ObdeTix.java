/*
 * Runs a five-card draw video poker game and its menus, on top of the GameModel screen framework
 * and the MIDP Canvas key codes. onFrameStart turns each key press into the handler for the
 * current screen, and handleGame splits the game screen further by subState. A hand flows through
 * placeBet (stake, shuffleDeck, dealNewHand), handleHoldInput (holds, then fillHand), evaluateHand
 * and payoutForHand, which credits bankBalance. Settings, statistics, the local bank and an
 * unfinished hand are saved as named settings under "ObdeTix". Compete mode adds blocking
 * ServerConnection calls for login, withdraw/deposit with a commit or cancel step, progressive
 * jackpot reports and ad downloads kept in the "AdsRecord" record store.
 */
package unnamed;

import com.torretia.framework.GameModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Screen numbers used by the handlers: 2 main menu, 3 options, 4 help menu, 5 exit prompt, 6
 * about, 15 game, 17 logo, 18 log-in, 19 bank, 20/21 withdraw/deposit entry, 22 online balance,
 * 23–25 help pages, 26 sound prompt, 27 message, 28 confirm transaction, 29 resume prompt, 30
 * jackpot update, 31 pending transaction, 32 payout table, 33 royal flush win, 34 connect prompt.
 */
public final class ObdeTix extends GameModel {
  public DeviceKeys keys;
  /**
   * A permutation of the card codes 0–51 written by shuffleDeck; dealNewHand and fillHand read it
   * in order from deckPos, so one hand uses at most ten entries.
   */
  public int[] deck;
  /**
   * Five card codes. rankOf gives code % 13, with 0 the ace and 10–12 the jack, queen and king;
   * suitOf gives code / 13. For example, code 27 is rank 1 (a two) of suit 2.
   */
  public int[] hand;
  /**
   * Marks the cards that the has* checks found to be part of the ranked hand. placeBet clears it
   * when it refuses a bet.
   */
  public boolean[] winMask;
  /**
   * Index of the next undealt entry in deck: 5 after a deal and up to 10 after a draw.
   */
  public int deckPos;
  /**
   * Cards flagged here survive fillHand; dealNewHand clears every flag.
   */
  public boolean[] holds;
  public long lastInputTime;
  /**
   * Time of the last deal or draw. handleHoldInput ignores keys for 2 s after it, and
   * handleDealCheck holds back its special screens for 6 s after it.
   */
  public long lastDealTime = 0L;
  public String message = "";
  /**
   * A new dealer message is taken only once messageDuration ms have passed since lastMessageTime;
   * callers set messageDuration to 0 to force theirs through.
   */
  public long lastMessageTime = 0L;
  public long messageDuration = 0L;
  /**
   * Lines of the current dealer message, with messageFaces holding one style number per line (0–2
   * in this class).
   */
  public String[] dealerMessages;
  public int[] messageFaces;
  /**
   * Result of evaluateHand: 8 royal flush down to 0 jacks or better, -10 a lower pair, -1 nothing.
   * A value of 8 in compete mode makes handleDealCheck open the jackpot screen.
   */
  public int handRank;
  /**
   * Index 0–2 into betAmount (50/100/200) and progressiveMultiplier (1/2/5).
   */
  public int betLevel;
  /**
   * Local balance the game bets from. Compete mode persists it as "LocalBank"; practice mode
   * mirrors it into savedBalance.
   */
  public int bankBalance;
  /**
   * Last balance the server reported for the online account; submitWithdraw rejects any amount
   * above it.
   */
  public int onlineBank = 2000;
  public int depositAmount;
  public int withdrawAmount;
  public boolean dealt;
  /**
   * Id of a server transaction that is begun but not committed. It is saved as
   * "PendingTransaction" before the commit and cleared once the commit succeeds.
   */
  public String pendingTxn = "";
  public String screenName;
  public boolean competeMode;
  public boolean progressiveOn;
  /**
   * Each flag is set when the matching screen's content changes; this class only sets them.
   */
  public boolean titleDirty;
  public boolean aboutDirty;
  public boolean optionsDirty;
  public boolean helpPageDirty;
  public boolean helpMenuDirty;
  public boolean payTableDirty;
  /**
   * The screen or subState to come back to. showMessageScreen stores currentScreen in it, and the
   * in-game exit prompt stores the subState that cancel restores.
   */
  public int returnState;
  public short borderThickness = 100;
  public Image redImage;
  public int glyphWidth = 0;
  public int glyphHeight = 0;
  public int cursor = 0;
  /**
   * 1 while the cursor moves over the five cards to toggle holds; 0 while it sits on the single
   * draw control.
   */
  public int holdMode = 0;
  public int menuCursor = 0;
  public String[] menuItems;
  public String[] subMenuItems;
  /**
   * Main menu index 0–6; handleMainMenu maps it to keys 1–7 in menuItems order.
   */
  public int menuSel = 0;
  public int bankCursor = 0;
  public ServerConnection session;
  public int layoutMode;
  public int panelWidth = 100;
  public int panelHeight = 100;
  public int originX;
  public int originY;
  public int cardWidth;
  public int cardHeight;
  public int cardSpacing;
  public int cardRowY;
  public int headerX;
  public int headerY;
  public int adAreaX;
  /**
   * logoWidth/logoHeight size the in-game ad request, and menuLogoWidth/menuLogoHeight size the
   * bank ad request, in syncServerData.
   */
  public int logoWidth;
  public int logoHeight;
  public int menuLogoWidth;
  public int menuLogoHeight;
  public int lineGap;
  public int headerWidth;
  public int infoBoxHeight;
  public int logoAreaWidth;
  public int logoAreaHeight;
  public int logoAreaX;
  public int logoY;
  public int menuLogoY;
  public int feltX;
  public int feltY;
  public int feltWidth;
  public int feltHeight;
  public int messagePanelX;
  public int messagePanelY;
  public int messagePanelWidth;
  public int messagePanelHeight;
  public int buttonPanelX;
  public int buttonPanelY;
  public int buttonPanelWidth;
  public int buttonPanelHeight;
  public int faceWidth;
  public int faceHeight;
  public int bubbleX;
  public int bubbleWidth;
  public int bubbleHeight;
  public int dialogX;
  public int dialogY;
  public int dialogWidth;
  public int dialogHeight;
  public int narrowTextX;
  public int wideTextX;
  public int adAreaY;
  public int menuX;
  public int menuY;
  public int menuWidth;
  public int menuItemHeight;
  public int titleY;
  public int messageY;
  public int balanceX;
  public int balanceY;
  public int betX;
  public int betY;
  public int jackpotX;
  public int jackpotY;
  public int pointerX;
  public int pointerY;
  public int softKeyY;
  public int leftSoftKeyX;
  public int rightSoftKeyX;
  public int textAreaX;
  public int textAreaY;
  public int textAreaWidth;
  public int textAreaHeight;
  public int scrollOffset;
  public int scrollLimit;
  /**
   * Per-key characters for handleKeyInput: letters then the digit in text mode, the digit alone in
   * number mode.
   */
  public String[] keyLabels = null;
  /**
   * The text being typed on any entry screen. It is static, so it is shared by all instances;
   * submitLogin swaps it with nameEntry or passwordEntry.
   */
  public static String typedText = "";
  /**
   * letterIndex is the next position in the current key's labels, and lastKey the digit last
   * pressed (-1 for none); together they give multi-tap letter cycling.
   */
  public int letterIndex = 0;
  public int lastKey = -1;
  /**
   * View counters; once either reaches adRefreshInterval, syncServerData fetches a new ad and
   * zeroes it.
   */
  public int bankViews = 0;
  public int inGameViews = 0;
  /**
   * Incremented once per construction and saved at once. Above 20 with no user token,
   * handleDealCheck opens the connect prompt; resetStats zeroes it after each sync.
   */
  public int appRuns = 0;
  public int handsPlayed = 0;
  public int moneyWon = 0;
  public int betWagered = 0;
  /**
   * progressivePool gathers 1, 2 or 5 per compete hand by bet level and is zeroed whenever the
   * server accepts a report; progressiveJackpot is the latest total the server returned.
   */
  public int progressivePool = 0;
  public int progressiveJackpot = 0;
  public int gameTurns = 0;
  /**
   * True from a compete-mode deal until its draw, and persisted as "Continue", so the next launch
   * offers the unfinished hand through screen 29.
   */
  public boolean continueGame;
  public int animationFrame = 0;
  public int animationStep = 0;
  public int animationDelay = 0;
  public boolean logoShown = false;
  public boolean awaitingDraw = false;
  /**
   * handleMessage routes on it: 0 goes to the bank, 2 to log-in, any other value to the main menu.
   * Only 0 is assigned in this class.
   */
  public byte pendingAction = 0;
  public boolean loggedIn = false;
  /**
   * Raised around each blocking session call, with keys.refresh() called right after raising it.
   */
  public boolean networkBusy = false;
  public int adRefreshInterval = 5;
  public String bankAdUrl = "";
  public String inGameAdUrl = "";
  public Image inGameAd;
  public Image bankAd;
  /**
   * Hands since the last jackpot update; at 10 with autoUpdate on, handleDealCheck resets it and
   * opens screen 30.
   */
  public int progressiveHands = 0;
  public boolean autoUpdate;
  public boolean resumeGame;
  /**
   * Practice-mode balance. bankBalance is restored from it when the player leaves the game in
   * practice mode, logs out, or closes options.
   */
  public int savedBalance = 2000;
  public String nameEntry = "";
  public String passwordEntry = "";
  /**
   * Chooses which log-in field handleKeyInput edits; up and down flip it.
   */
  public boolean editingName = true;
  public int helpCursor = 0;
  /**
   * +1 for a withdrawal (local bank grows) and -1 for a deposit (local bank shrinks); passed to
   * finishTransaction.
   */
  public int transactionSign = 0;
  /**
   * Set by either answer on the connect prompt, so handleDealCheck does not ask again in this run;
   * the jackpot update prompt's back key sets it as well.
   */
  public boolean forceLogin = false;

  /**
   * Both deletions share one try block, so if the first store cannot be deleted the second is not
   * attempted.
   */
  private static void deleteRecordStores() {
    try {
      RecordStore.deleteRecordStore("ObdeTix");
      RecordStore.deleteRecordStore("AdsRecord");
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }

  /**
   * The order matters: loadSettings sets competeMode before initBankBalance reads it, and
   * loadStats runs before appRuns++ so the run count continues from the stored value.
   */
  public ObdeTix(MIDlet mid) {
    super(mid);
    // The same DeviceKeys object serves as gameCanvas and as keys, which the network code
    // refreshes.
    gameCanvas=keys=new DeviceKeys(this);
    imageCount=19;
    systemTrackCount=1;
    stringCount=100;
    extraCount=1;
    dealerMessages=new String[0];
    messageFaces=new int[0];
    session=new ServerConnection();
    dealt=false;
    initCards();
    initMusic();
    frameTime=50;
    loadResources();
    initStrings();
    loadSettings();
    loadStats();
    loadContinue();
    initBankBalance();
    // Saved straight away so the run is counted even if the game is never played.
    appRuns++;
    saveStats();
    // Loaded last; the ad images are read from the record store only while still null.
    loadImages();
  }

  /**
   * Card arrays sized for one 52-card deck and a five-card hand; deckPos 0 is also what loadHand
   * relies on.
   */
  private void initCards() {
    deck=new int[52];
    hand=new int[5];
    deckPos=0;
    holds=new boolean[5];
    winMask=new boolean[5];
  }
  
  // Restores local bank balance
  private void initBankBalance() {
    // Practice mode resets both balances to 2000 on every launch; compete mode reads "LocalBank",
    // which is 0 when no value is stored.
    bankBalance=!competeMode?(savedBalance=2000):loadLocalBank();
  }

  /**
   * Fills textEntries by index. handName reads 42–51 and 33 as hand names, and menuItems reads 1–6
   * and 36. The help texts (72, 73) and the about text (23, which includes GameModel.appVersion)
   * differ by DeviceKeys.screenHeight only in their line and page breaks.
   */
  private final void initStrings() {
    // Text entries
    textEntries[0]="CARDSTAR VIDEO POKER";
    textEntries[1]="PLAY";
    textEntries[2]="BANK";
    textEntries[3]="HELP";
    textEntries[4]="OPTIONS";
    textEntries[5]="ABOUT";
    textEntries[6]="EXIT";
    textEntries[7]="LOG-IN";
    textEntries[8]="CANCEL";
    textEntries[9]="SELECT";
    textEntries[10]="BACK";
    textEntries[11]="YES";
    textEntries[12]="NO";
    textEntries[13]="MENU";
    textEntries[14]="EXIT";
    textEntries[15]="DEAL";
    textEntries[16]="DRAW";
    textEntries[17]="BET";
    textEntries[18]="GAME IN PROGRESS. DO YOU WANT TO RESUME GAME?";
    textEntries[19]="PAYOUT TABLE";
    textEntries[20]="MAIN MENU";
    textEntries[21]="ARE YOU SURE YOU WANT TO EXIT?";
    textEntries[22]="HOLD";
    textEntries[31]="ARE YOU SURE YOU WANT TO EXIT TO THE MAIN MENU?";
    
    if (DeviceKeys.screenHeight==128 || DeviceKeys.screenHeight==128) {
      textEntries[72]="V7DEO POKER IS PLAYED BY DEALING 5 CARDS FACE UP TO THE PLAYER. THE PLAYER THEN CHOOSES WHICH CARDS TO KEEP AND WHICH TO DISCARD. THE PLAYER CAN CHOOSE TO KEEP 0, 1, 2, 3, 4 OR 5 CARDS. THE DISCARDED CARDS ARE REPLACED AND THE FINAL HAND IS RANKED. IF THERE IS A WINNING HAND, A PAYOUT IS GIVEN (SEE PAYOUT TABLE); OTHERWISE THE PLAYER LOOSES THEIR BET.";
      textEntries[73]="DIRECTIONAL KEYS: \n-HAND MOVEMENT- \n \nFIRE/LSK/*: \n-SELECT- \n \n1,2,3,4,5: \n-HOLD CARDS- \r7: \n-DEAL/DRAW- \n \n9:  \n-BET- \n \n#: \n-BACK/CANCEL-";
    }
    else {
      textEntries[72]="VIDEO POKER IS PLAYED BY DEALING 5 CARDS FACE UP TO THE PLAYER. THE PLAYER THEN CHOOSES WHICH CARDS TO KEEP AND WHICH TO DISCARD. THE PLAYER CAN CHOOSE TO KEEP 0, 1, 2, 3, 4 OR 5 CARDS. THE DISCARDED CARDS ARE REPLACED AND THE FINAL HAND IS RANKED. IF THERE IS A WINNING HAND, A PAYOUT IS GIVEN (SEE PAYOUT TABLE); OTHERWISE THE PLAYER LOOSES THEIR BET.";
      if (DeviceKeys.screenHeight==128)
        textEntries[73]=" \nDIRECTIONAL KEYS: \n-HAND MOVEMENT- \n \nFIRE/LSK/*: \n-SELECT- \n \n1,2,3,4,5: \n-HOLD CARDS- \r \n7: \n-DEAL/DRAW- \n \n9:  \n-BET- \n \n#: \n-BACK/CANCEL-";
      else if (DeviceKeys.screenHeight==127)
        textEntries[73]="DIRECTIONAL KEYS: \n-HAND MOVEMENT- \n \nFIRE/LSK/*: \n-SELECT- \n \n1,2,3,4,5: \n-HOLD CARDS- \r7: \n-DEAL/DRAW- \n \n9:  \n-BET- \n \n#: \n-BACK/CANCEL-";
      else if (DeviceKeys.screenHeight==110)
        textEntries[73]="\nDIRECTIONAL KEYS: \n-HAND MOVEMENT- \n \nFIRE/LSK/*: \n-SELECT- \r \n1,2,3,4,5: \n-HOLD CARDS- \n \n7: \n-DEAL/DRAW- \r \n9:  \n-BET- \n \n#: \n-BACK/CANCEL-";
      else
        textEntries[73]=" \nDIRECTIONAL KEYS: \n-HAND MOVEMENT- \n \nFIRE/LSK/*: \n-SELECT- \n \n1,2,3,4,5: \n-HOLD CARDS- \r \n7: \n-DEAL/DRAW- \n \n9:  \n-BET- \n \n#: \n-BACK/CANCEL-";
    }
    textEntries[74]="PRACTICE MODE ALLOWS YOU TO PLAY THE GAME WITHOUT HAVING TO CONNECT TO THE SERVER. YOU START WITH AN INITIAL LOCAL BANK OF $2000 AND YOU CAN PLAY THROUGH THE GAME EVEN IF YOUR BALANCE REACHES 0 OR LESS. THIS IS PARTICULARLY USEFUL FOR BEGINNERS AND IN CASE CONNECTION TO THE SERVER CANNOT BE ESTABLISHED. HOWEVER, YOUR BALANCE WILL NOT BE SAVED ONCE YOU EXIT THE APPLICATION. \rCOMPETE MODE MAKES USE OF THE SERVER CONNECTIVITY. YOU MUST FIRST LOG-IN AN ACCOUNT TO ACCESS THE OTHER BANK FEATURES: CHECK BALANCE, WITHDRAW AND DEPOSIT. THIS MODE ALSO ENABLES THE PROGRESSIVE JACKPOT AUTOMATICALLY. FIRST, YOU MUST WITHDRAW AN AMOUNT FROM THE ONLINE BANK TO YOUR LOCAL BANK IN ORDER TO PLAY. WHEN YOUR LOCAL BANK REACHES AN AMOUNT LESS THAN THE BET, YOU CAN NO LONGER CONTINUE PLAYING AND MUST EITHER DECREASE THE BET AMOUNT OR WITHDRAW AGAIN. ANY WINNINGS/LOSES YOU INCUR WILL BE SAVED ONCE YOU EXIT THE GAME. YOU MAY MAKE USE OF THE DEPOSIT FEATURE TO TRANSFER AN AMOUNT FROM YOUR LOCAL BANK TO THE ONLINE BANK.";

    if (DeviceKeys.screenHeight==128 || DeviceKeys.screenHeight==127)
      textEntries[23]="\n \nVIDEO POKER \nVERSION "+GameModel.appVersion+ " \n\u00A92007 \nCARDSTAR INC. \r -PROGRAMMERS- \nMARK DELANO \nPETER LANG \nSAM TORRES \nNICO VALE \n \n-ARTIST- \nRIA SANTOS \r \n-QA/DESIGN- \nANNA CRUZ \nLEO MARTIN \n \n-SOUNDS- \nBEN OCAMPO \r \n \n-PRODUCERS- \nTOM HART \nDAN MILLS";
    else if (DeviceKeys.screenHeight!=110)
      textEntries[23]="\n \n \nVIDEO POKER \nVERSION "+GameModel.appVersion+ " \n\u00A92007 \nCARDSTAR INC. \r \n-PROGRAMMERS- \nMARK DELANO \nPETER LANG \nSAM TORRES \nNICO VALE \n \n-ARTIST- \nRIA SANTOS \r -QA/DESIGN- \nANNA CRUZ \nLEO MARTIN \n \n-SOUNDS- \nBEN OCAMPO \n \n-PRODUCERS- \nTOM HART \nDAN MILLS";
    else
      textEntries[23]="\nVIDEO POKER \nVERSION "+GameModel.appVersion+ " \n\u00A92007 \nCARDSTAR INC. \r -PROGRAMMERS- \nMARK DELANO \nPETER LANG \nSAM TORRES \nNICO VALE \r-ARTIST- \nRIA SANTOS \n \n-QA/DESIGN- \nANNA CRUZ \nLEO MARTIN \n \n-SOUNDS- \nBEN OCAMPO \n \n-PRODUCERS- \nTOM HART \nDAN MILLS";
    textEntries[24]="SOUNDS";
    textEntries[25]="GAME MODE";
    textEntries[26]="AUTO-UPDATE JACKPOT";
    textEntries[27]="ON";
    textEntries[28]="OFF";
    textEntries[29]="PRACTICE";
    textEntries[30]="COMPETE";
    textEntries[34]="LOCAL BANK BALANCE IS: $";
    textEntries[35]="WINNING HAND";
    textEntries[36]="PAYOUT";
    textEntries[37]="YOU BET $";
    textEntries[38]="WELCOME TO VIDEO POKER!";
    textEntries[39]="PREVIOUS";
    textEntries[40]="NEXT";
    textEntries[41]="TOGGLE";
    textEntries[42]="HIGH CARD";
    textEntries[43]="JACKS OR BETTER";
    textEntries[44]="TWO PAIRS";
    textEntries[45]="THREE OF A KIND";
    textEntries[46]="STRAIGHT";
    textEntries[47]="FLUSH";
    textEntries[48]="FULL HOUSE";
    textEntries[49]="FOUR OF A KIND";
    textEntries[50]="STRAIGHT FLUSH";
    textEntries[51]="ROYAL FLUSH";
    textEntries[52]="$50 ";
    textEntries[53]="$100";
    textEntries[54]="$200";
    textEntries[56]="CHECK BALANCE";
    textEntries[57]="WITHDRAW MONEY";
    textEntries[58]="DEPOSIT MONEY";
    textEntries[59]="YOUR CURRENT ONLINE BALANCE IS:";
    textEntries[60]="YOUR CURRENT LOCAL BALANCE IS:";
    textEntries[61]="WITHDRAW";
    textEntries[62]="DEPOSIT";
    textEntries[63]="ENTER AMOUNT TO ";
    textEntries[64]="LEFT:ERASE NUMBER \n0-9:ENTER AMOUNT";
    textEntries[65]="PRACTICE MODE";
    textEntries[66]="COMPETE MODE";
    textEntries[67]="ERASE";
    textEntries[68]="PLEASE WAIT...";
    textEntries[69]="GAMEPLAY";
    textEntries[70]="CONTROLS";
    textEntries[71]="GAME MODES";
    textEntries[75]="YOU LOST THE BET!";
    textEntries[76]="YOU GOT $";
    textEntries[77]="PRESS ANY KEY TO CONTINUE";
    textEntries[78]="LEFT:ERASE INPUT \nRIGHT:NEXT INPUT \n0-9:ENTER INPUT";
    textEntries[79]="SCREEN NAME";
    textEntries[80]="PASSWORD";
    textEntries[33]="ONE PAIR";
    textEntries[81]="PROGRESSIVE";
    textEntries[82]="JACKPOT";
    textEntries[32]="ENABLE SOUNDS?";
    textEntries[83]="CONFIRM TRANSACTION?";
    textEntries[84]="CHOOSE ";
    textEntries[55]="LOG-OUT ";
    textEntries[85]="TRANSACTION COMPLETED!";
    textEntries[93]="TRANSACTION CANCELLED!";
    textEntries[86]="LOG-IN SUCCESSFUL! WELCOME TO VIDEO POKER ";
    textEntries[87]="DO YOU WANT TO CONFIRM THE TRANSACTION? \nYES OR NO.";
    textEntries[89]="A PRIOR TRANSACTION WAS NOT COMPLETED OR CANCELLED. PLEASE COMPLETE OR CANCEL THAT TRANSACTION FIRST AND TRY AGAIN.";
    textEntries[88]="CONFIRM";
    textEntries[90]="YOU WON THE ROYAL PROGRESSIVE \nJACKPOT! CONNECT TO SERVER NOW TO COLLECT YOUR MONEY!!!!";
    textEntries[91]="WOULD YOU LIKE TO CONNECT TO SERVER?";
    textEntries[92]="WOULD YOU LIKE \nTO UPDATE PROGRESSIVE JACKPOT?";
    
    // The order here is the order of keys 1–7 in handleMainMenu: play, bank, payout table, help,
    // options, about, exit.
    menuItems=new String[7];
    menuItems[0]=textEntries[1];
    menuItems[1]=textEntries[2];
    menuItems[2]=textEntries[36];
    menuItems[3]=textEntries[3];
    menuItems[4]=textEntries[4];
    menuItems[5]=textEntries[5];
    menuItems[6]=textEntries[6];
  }

  private final void initMusic() {
    // Index 0 plays after the sound prompt or splash, index 1 once the main menu opens.
    midiFiles=new String[]{"/intro.mid", "/sample_3.mid"};
  }
  
  private final void loadFontImages() {
    // Loads the font glyph images
    fontImages=new Image[8];
    // A file that fails to load leaves its slot null; the loop still tries the rest.
    for (int i=0;i<fontImages.length;i++) {
      try {
        fontImages[i]=Image.createImage("/font/x"+i+".png");
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
    // Each font image is one row of 16 glyphs, so a 128-px-wide x0.png gives 8-px glyphs.
    glyphWidth=fontImages[0].getWidth()/16;
    glyphHeight=fontImages[0].getHeight();
  }
  
  // Loads images
  private final void loadImages() {
    // The first exception skips every later load in this block, including the ads.
    try {
      images[4]=Image.createImage("/suites.png");
      images[15]=Image.createImage("/arrow.png");
      images[16]=Image.createImage("/arrow_left.png");
      images[10]=Image.createImage("/pointer.png");
      for (int i=6;i<=9;i++)
        images[i]=Image.createImage("/f"+(i-6)+".png");
      
      images[14]=Image.createImage("/cellufun.png");
      if (bankAd==null)
        bankAd=loadAdImage("AdsRecord","BankAd");
      if (inGameAd==null)
        inGameAd=loadAdImage("AdsRecord","InGameAd");
    } catch (Exception e) {
    }
  }
  
  //Execution
  public final void onScreenChanged(int currentScreen) {
    // Prepares the screen whose number is passed in: it marks content dirty, frees or loads
    // images, and bumps view counters.
    switch (currentScreen) {
    case 3:
      //Selection Changed
      optionsDirty=true;
      break;
    case 4:
      helpMenuDirty=true;
      break;
    case 5:
      break;
    case 6:
      aboutDirty=true;
      break;
    case 32:
      payTableDirty=true;
      break;
    case 2: //MAIN MENU
      // Entering the main menu clears the last hand result and bet, and drops the game images so
      // only the menu images stay loaded.
      handRank=0;
      pendingAction=0;
      betLevel=0;
      titleDirty=true;
      images[0]=null;
      images[3]=null;
      images[5]=null;
      redImage=null;
      images[1]=null;
      images[2]=null;
      try {
        if (images[13]==null)
          images[13]=Image.createImage("/sp1.png");
        // The large logo loads only while both slot 11 and slot 12 are empty.
        if (images[11]==null && images[12]==null)
          images[12]=Image.createImage("/cellufun_large.png");
      } catch (Exception e) {
      }
      cursor=0;
      break;
    case 17: //LOGO
      // After the sound prompt has set logoShown, the font and logo are already loaded and are not
      // read again.
      if (!logoShown) {
        loadFontImages();
        try {
          images[0]=Image.createImage("/logo.png");
        } catch (Exception e) {
        }
        break;
      }
      break;
    case 23: //HELP PAGES
    case 24:
    case 25:
      helpPageDirty=true;
      break;
    case 15: //GAME
      // Counting and saving this view feeds the in-game ad refresh in syncServerData.
      inGameViews++;
      saveStats();
      images[13]=null;
      try {
        images[3]=Image.createImage("/digits.png");
        images[5]=Image.createImage("/card_back.png");
        redImage=Image.createImage("/red.png");
        images[0]=Image.createImage("/avatar.png");
        images[1]=Image.createImage("/avatar_happy.png");
        images[2]=Image.createImage("/avatar_sad.png");
      } catch (Exception e) {
      }
      dealt=false;
      // A resumed or continued hand goes straight to hold/draw input (subState 1); otherwise the
      // player starts at the deal/bet choice (subState 0).
      if (resumeGame)
        subState=1;
      else if (continueGame)
        subState=1;
      else {
        continueGame=false;
        resumeGame=false;
        subState=0;
      }
      break;
    case 20: //WITHDRAW MONEY
      // The online balance is fetched as the withdraw screen opens, so submitWithdraw can check
      // the amount against it; a failed status shows the server's first message.
      networkBusy=true;
      keys.refresh();
      session.reportBegin();
      session.parseStatus();
      if (session.status==0) {
        onlineBank=Integer.parseInt(session.messages[0]);
        try {
          saveSetting("ObdeTix","OnlineBank",session.messages[0]);
        } catch (Exception e) {
        }
      }
      else
        showMessageScreen(null);
      networkBusy=false;
      break;
    case 26: //SOUND PROMPT
      loadFontImages();
      try {
        images[0]=Image.createImage("/logo.png");
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
      // Marks the font and logo as loaded for the later switch to screen 17.
      logoShown=true;
      break;
    case 29:
      break;
    case 19: //BANK
      bankViews++;
      saveStats();
      break;
    }
  }

  //Behavior
  public final void onGameUpdate() {
    // Once handleExit clears running, no further timed screen changes happen.
    if (!running)
      return;
    switch (currentScreen) {
    case 0: //SPLASH LOGO SCREEN
      // Only a player with sound on sees the sound prompt (26); after choosing "no" on a launch,
      // later launches go straight to the logo screen.
      if (!soundEnabled) {
        setScreen(17);
        if (soundEnabled)
          playMusic(midiFiles[0]);
        lastInputTime=System.currentTimeMillis();
      }
      else
        setScreen(26);
      break;
    case 16:
      // Moves on after 2 seconds
      if ((System.currentTimeMillis()-lastInputTime)>2000) {
        setScreen(1);
        lastInputTime=System.currentTimeMillis();
      }
      break;
    case 17: //GAME LOGO SCREEN
      // Moves on to the main menu after 2 seconds
      if ((System.currentTimeMillis()-lastInputTime)>2000) {
        setScreen(2);
        if (soundEnabled)
          playMusic(midiFiles[1]);
        lastInputTime=System.currentTimeMillis();
      }
      break;
    }
  }

  //Input
  public final void onFrameStart() {
    // Maps the raw codes -1 to -5 onto GameScreen's up, down, left, right and soft-left constants,
    // so every handler below compares against those alone.
    if (keyCode==-3)
      keyCode=GameScreen.leftKey;
    else if (keyCode==-4)
      keyCode=GameScreen.rightKey;
    else if (keyCode==-1)
      keyCode=GameScreen.upKey;
    else if (keyCode==-2)
      keyCode=GameScreen.downKey;
    else if (keyCode==-5)
      keyCode=GameScreen.softLeftKey;

    // Each screen handler reads keyCode as already normalized above.
    switch (currentScreen) {
    case 26: //SOUND DIALOG
      handleSoundPrompt();
      break;
    case 27: //MESSAGE
      handleMessage();
      break;
    case 2: //MAIN MENU
      handleMainMenu();
      break;
    case 3: //OPTIONS
      handleOptions();
      break;
    case 4: //HELP MENU
      handleHelpMenu(0);
      break;
    case 5: //EXIT GAME?
      handleExit();
      break;
    case 6: //ABOUT
      navigate(2);
      break;
    case 33: //ROYAL FLUSH JACKPOT
      handleJackpotWin();
      break;
    case 34: //CONNECT PROMPT IF NOT LOGGED IN
      handleConnectPrompt();
      break;
    case 29: //RESUME GAME
      handleResume();
      break;
    case 15: //GAME
      handleGame();
      break;
    case 31: //PENDING TRANSACTION
      handlePendingTransaction();
      break;
    case 19: //BANK
      handleBank();
      break;
    case 30: //JACKPOT UPDATE
      handleJackpotUpdate();
      break;
    case 20: //WITHDRAW MONEY
      submitWithdraw();
      break;
    case 21: //DEPOSIT MONEY
      submitDeposit();
      break;
    case 23: //GAMEPLAY
      navigate(4);
      break;
    case 24: //CONTROLS
      navigate(4);
      break;
    case 25: //GAME MODES
      navigate(4);
      break;
    case 32: //PAYOUT TABLE
      navigate(2);
      break;
    case 28: //CONFIRM TRANSACTION
      handleConfirmTransaction();
      break;
    case 18: //LOG-IN
      submitLogin();
      break;
    case 22: //ONLINE BALANCE
      handleBalance();
      break;
    }
  }

  private void handleBalance() {
    if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND))
      setScreen(19);
  }

  private void handleOptions() {
    // Rows shown: 1 (sounds) when logged out, 2 (adds game mode) when logged in to practice, 3
    // (adds auto-update) when logged in to compete.
    int size=loggedIn&&!competeMode?2:loggedIn?3:1;
    menuCursor=stepCursor(size, menuCursor, 0);

    // Canvas.KEY_NUM1 equals '1', so adding the cursor row turns a select into the digit for that
    // row and both routes reach the same case below.
    if ((keyCode==GameScreen.fireKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.softLeftKey)||(keyCode==GameScreen.leftKey)||(keyCode==GameScreen.rightKey))
      keyCode=Canvas.KEY_NUM1+menuCursor;
    else if (keyCode==GameScreen.softRightKey)
      keyCode=Canvas.KEY_POUND;

    switch (keyCode) {
    case Canvas.KEY_POUND:
      if (currentScreen==3) {
        setScreen(2);
        // Leaving options reloads the balance for the mode now chosen; practice mode also forces
        // auto-update off before the options are saved.
        if (competeMode)
          bankBalance=loadLocalBank();
        else {
          bankBalance=savedBalance;
          autoUpdate=false;
        }
        saveOptions();
      }
      break;
    case '1': //SOUNDS
      soundEnabled=!soundEnabled;
      if (!soundEnabled)
        stopMusicIfPlaying();
      menuCursor=0;
      break;
    case '2': //GAME MODE
      if (loggedIn) {
        // Both flags are flipped, not set, so each keeps its own previous value inverted.
        competeMode=!competeMode;
        progressiveOn=!progressiveOn;
        menuCursor=1;
      }
      break;
    case '3': // Auto-update progressive jackpot
      if (competeMode) {
        autoUpdate=!autoUpdate;
        menuCursor=2;
      }
      break;
    default:
      return;
    }
    optionsDirty=true;
  }

  private void submitWithdraw() {
    // Up to 6 digits; the back key clears the text and returns to the bank screen (19).
    handleKeyInput(6,1,19);
    if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey)) {
      // An empty entry ignores the confirm key.
      if (!typedText.equals("")) {
        withdrawAmount=Integer.parseInt(typedText);
        if (withdrawAmount<=onlineBank) {
          networkBusy=true;
          keys.refresh();
          session.sendAction('w',withdrawAmount);
          session.parseStatus();
          // Status 4 means another transaction is still open: its details are queried with 'q' and
          // the pending transaction screen takes over.
          if (session.status==4) {
            networkBusy=true;
            keys.refresh();
            session.sendActionWithId('q',null);
            session.parseStatus();
            networkBusy=false;
            setScreen(31);
          }
          else if (session.status==0) {
            transactionSign=1;
            setScreen(28);
          }
          else
            showMessageScreen(null);
          networkBusy=false;
          return;
        }
      }
      else
        return;
      // Reached only when the typed amount exceeds onlineBank.
      showMessageScreen("\nMONEY SHOULD \nBE LESS THAN OR \nEQUAL TO THE ONLINE BANK.");
    }
  }
  
  /**
   * Commits a begun transaction and applies it to the local balance. On the pending screen (31)
   * the id and direction come from the 'q' reply ("W" means +1, any other value -1); otherwise
   * they come from the begin reply and sign.
   */
  private void finishTransaction(int sign) {
    int amount;
    if (currentScreen==31) {
      pendingTxn=session.messages[0];
      amount=session.messages[2].equals("W")?1:-1;
    }
    else {
      pendingTxn=session.messages[1];
      amount=sign;
    }
    // The id is stored before the commit is sent, so a commit that does not complete leaves it on
    // record.
    try {
      saveSetting("ObdeTix","PendingTransaction",pendingTxn);
    } catch (Exception e) {
    }
    String text=null;
    if (commitTransaction()) {
      // The amount is the second field of the commit reply. For example, a deposit of 300 with
      // sign -1 takes bankBalance from 1000 to 700.
      bankBalance=bankBalance+(amount*Integer.parseInt(session.messages[1]));
      saveLocalBank();
      pendingAction=0;
      competeMode=true;
      saveOptions();
      text=" \n \n"+textEntries[85];
    }
    // When the commit fails, text stays null and the server's own first message is shown.
    showMessageScreen(text);
    syncServerData();
  }

  private void showMessageScreen(String msg) {
    // A null message shows the server's first reply field.
    if (msg==null)
      message=session.messages[0];
    else
      message=msg;
    returnState=currentScreen;
    setScreen(27);
  }
  
  private void submitDeposit() {
    // Deposits allow up to 9 digits and are checked against the local bank rather than the online
    // one.
    handleKeyInput(9,1,19);
    if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey)) {
      if (!typedText.equals("")) {
        depositAmount=Integer.parseInt(typedText);
        if (depositAmount<=bankBalance) {
          networkBusy=true;
          keys.refresh();
          session.sendAction('d',depositAmount);
          session.parseStatus();
          if (session.status==4) {
            networkBusy=true;
            keys.refresh();
            session.sendActionWithId('q',null);
            session.parseStatus();
            networkBusy=false;
            setScreen(31);
          }
          else if (session.status==0) {
            transactionSign=-1;
            setScreen(28);
          }
          else
            showMessageScreen(null);
          networkBusy=false;
          return;
        }
      } else
        return;
      showMessageScreen("\nMONEY SHOULD \nBE LESS THAN OR \nEQUAL TO THE \nLOCAL BANK.");
    }
  }

  private void handleSoundPrompt() {
    if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey)) {
      soundEnabled=true;
      saveOptions();
      setScreen(17);
      if (soundEnabled)
        playMusic(midiFiles[0]);
      lastInputTime=System.currentTimeMillis();
    }
    else if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND)) {
      soundEnabled=false;
      saveOptions();
      setScreen(17);
      if (soundEnabled)
        playMusic(midiFiles[0]);
      lastInputTime=System.currentTimeMillis();
    }
  }

  private void submitLogin() {
    // Loads the field being edited into typedText, lets handleKeyInput change it (20 characters,
    // text mode), then writes it back to the same field.
    typedText=editingName?nameEntry:passwordEntry;
    handleKeyInput(20, 0, 19);
    if (editingName) nameEntry=typedText; else passwordEntry=typedText;
    if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey)) {
      // Log-in is sent only when both fields hold text; otherwise the confirm key does nothing.
      if (!nameEntry.equals("") && !passwordEntry.equals("")) { 
        networkBusy=true;
        keys.refresh();
        session.login(nameEntry, passwordEntry);
        session.parseStatus();
        networkBusy=false;
        if (session.status==0) {
          session.userToken=session.messages[1];
          screenName=session.messages[0];
          try {
            saveSetting("ObdeTix","UserToken",session.userToken);
            saveSetting("ObdeTix","ScreenName",screenName);
          } catch (Exception e) {
          }
          pendingAction=0;
          loggedIn=true;
          competeMode=true;
          progressiveOn=true;
          // competeMode was set just above, so this always takes loadLocalBank().
          bankBalance=!competeMode?(2000):loadLocalBank();
          saveOptions();
          networkBusy=true;
          keys.refresh();
          session.reportBegin();
          session.parseStatus();
          if (session.status==0) {
            onlineBank=Integer.parseInt(session.messages[0]);
            try {
              saveSetting("ObdeTix","OnlineBank",session.messages[0]);
            } catch (Exception e) {
            }
          }
          else
            showMessageScreen(null);
          session.reportAmount(progressivePool,false);
          // A reply starting with "0" carries the new jackpot from index 2 on; only then is the
          // local pool cleared.
          if (session.response.substring(0,1).equals("0")) {
            progressivePool=0; 
            progressiveJackpot=Integer.parseInt(session.response.substring(2));
          }
          networkBusy=false;
          showMessageScreen(textEntries[86]+screenName.toUpperCase()+"!");            
        } else {
          // A failed log-in shows the server's reason and returns to the bank screen.
          message="\n"+session.messages[0].toUpperCase();
          returnState=19;
          setScreen(27);
        }
      } else
        return;
    } else if (keyCode==GameScreen.upKey || keyCode==GameScreen.downKey) {
      // Switching fields resets the multi-tap state, so the first key press starts a new letter.
      editingName=!editingName;
      lastKey=-1;
      letterIndex=0;
    }
  }
  
  /**
   * Pages through a text screen; lastPage and page are shared with GameModel. Leaving goes to
   * screen: as a subState change when the pages sit inside the game, or as a screen change for the
   * help, payout and about screens.
   */
  private void navigate(int screen) {
    if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey)) {
      // Select moves forward, and leaves only from the last page.
      if (lastPage) {
        if (subState == 23 || 
            subState == 24 || 
            subState == 25 || 
            subState == 32) {
          subState=screen;
          lastPage=false;
          page=0;
        } else if (currentScreen == 23 || 
            currentScreen == 24 || 
            currentScreen == 25 || 
            currentScreen == 32 ||
            currentScreen == 6) {
          setScreen(screen);
          lastPage=false;
          page=0;
        }
      }
      else
        page+=1;
    }
    else if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND)) {
      // Back moves one page back, and leaves only from the first page.
      if (page==0) {
        if (subState == 23 || 
            subState == 24 || 
            subState == 25 || 
            subState == 32) {
          subState=screen;
          lastPage=false;
          page=0;
        } else if (currentScreen == 23 || 
            currentScreen == 24 || 
            currentScreen == 25 || 
            currentScreen == 32 ||
            currentScreen == 6) {
          setScreen(screen);
          lastPage=false;
          page=0;
        }
      }
      else
        page=page-1;
    }
    // Any key marks all paged screens for redraw.
    aboutDirty=helpMenuDirty=helpPageDirty=payTableDirty=true;
  }

  private void handleMessage() {
    // Only the back keys dismiss a message.
    if ((keyCode!=GameScreen.softRightKey)&&(keyCode!=Canvas.KEY_POUND))
      return;
    if (pendingAction==0)
      currentScreen=19; //BANK
    else if (pendingAction==2) {
      currentScreen=18;
      lastInputTime=System.currentTimeMillis();
    }
    else
      currentScreen=2;
  }
  
  /**
   * The parameter shadows the subState field. With 0 each choice switches screens; any other value
   * writes the field this.subState instead, and back then returns to subState 3.
   */
  private void handleHelpMenu(int subState) {
    helpCursor=stepCursor(3,helpCursor,0);
    if ((keyCode==GameScreen.fireKey)||(keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR))
      keyCode=Canvas.KEY_NUM1+helpCursor;
    else if (keyCode==GameScreen.softRightKey)
      keyCode=Canvas.KEY_POUND;

    switch (keyCode) {
    case Canvas.KEY_POUND:
      if (subState==0)
        setScreen(2);
      else
        this.subState=3;
      break;
    case '1': //GAMEPLAY
      if (subState==0)
        setScreen(23);
      else
        this.subState=23;
      helpCursor=0;
      break;
    case '2': //CONTROLS
      if (subState==0)
        setScreen(24);
      else
        this.subState=24;
      helpCursor=1;
      break;
    case '3': //GAME MODES
      if (subState==0)
        setScreen(25);
      else
        this.subState=25;
      helpCursor=2;
      break;
    default:
      return;
    }
    helpMenuDirty=true;
  }

  private void handleExit() {
    // Clearing running stops onGameUpdate from acting.
    if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey)) {
      stopMusicIfPlaying();
      running=false;
    }
    else if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND))
      setScreen(2);
  }
  
  private void handleConnectPrompt() {
    if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey)) {
      // Both answers set forceLogin; select opens the bank so the player can log in, and back
      // returns to the game.
      forceLogin=true;
      setScreen(19);
    }
    else if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND)) {
      forceLogin=true;
      setScreen(15);
    }
  }

  private void handleJackpotUpdate() {
    if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey)) {
      networkBusy=true;
      // The pool is reported only with progressive play on; the screen returns to the game either
      // way.
      if (progressiveOn) {
        session.reportAmount(progressivePool, false);
        if (session.response.substring(0,1).equals("0")) {
          progressivePool=0; 
          progressiveJackpot=Integer.parseInt(session.response.substring(2));
        }
      }
      networkBusy=false;
      setScreen(15);
    } else if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND)) {
      forceLogin=true;
      setScreen(15);
    }
  }

  private void handleJackpotWin() {
    if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey)) {
      networkBusy=true;
      keys.refresh();
      if (progressiveOn) {
        // The pool is first reported as a win (flag true); the follow-up report of 0 fetches the
        // new jackpot total, which is read from the second reply.
        session.reportAmount(progressivePool, true);
        session.reportAmount(0,false);
        if (session.response.substring(0,1).equals("0")) {
          progressivePool=0; 
          progressiveJackpot=Integer.parseInt(session.response.substring(2));
        }
      }
      networkBusy=false;
      // Both paths clear handRank, so handleDealCheck's royal flush check does not reopen this
      // screen.
      handRank=0;
      setScreen(15);
    }
    else if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND)) {
      handRank=0;
      setScreen(15);
    }
  }

  private void handleConfirmTransaction() {
    // Cancel sends 'x' to drop the begun transaction; the local balance is untouched.
    if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey))
      finishTransaction(transactionSign);
    else if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND)) {
      networkBusy=true;
      keys.refresh();
      session.sendActionWithId('x',null);
      session.parseStatus();
      networkBusy=false;
      pendingAction=0;
      showMessageScreen(" \n \n"+textEntries[93]);
    }
  }

  private void handlePendingTransaction() {
    if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey)) {
      // The same commit and cancel as the confirm screen, but finishTransaction reads the id and
      // direction from the earlier 'q' reply because currentScreen is 31.
      finishTransaction(transactionSign);
    }
    else if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND)) {
      networkBusy=true;
      keys.refresh();
      session.sendActionWithId('x',null);
      session.parseStatus();
      networkBusy=false;
      pendingAction=0;
      showMessageScreen(" \n \n"+textEntries[93]);
    }
  }

  private void handleResume() {
    // Two cases: resumeGame keeps the hand already in memory, while a saved hand (continueGame) is
    // first read back by loadHand.
    if (resumeGame) {
      if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey))
        setScreen(15);
      else if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND)) {
        resumeGame=false;
        setScreen(2);
      }
    }
    else if ((keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.fireKey)) {
      loadHand();
      setScreen(15);
    } else if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND)) {
      continueGame=false;
      setScreen(2);
    }
  }
  
  private void handleGame() {
    // subState 0 deal/bet choice, 1 holds and draw, 2 bet selection, 5 exit prompt, 8 debug table,
    // 32 payout table pages.
    switch(subState) {
    case 0:
      handleDealCheck();
      break;
    case 1:
      handleHoldInput();
      break;
    case 2:
      handleBetSelect();
      break;
    case 5: //EXIT TO MAIN MENU?
      if ((keyCode==Canvas.KEY_STAR) || (keyCode==GameScreen.softLeftKey)) {
        setScreen(2);
        // Leaving mid-session in practice mode restores the practice balance.
        if (!competeMode)
          bankBalance=savedBalance;
        awaitingDraw=false;
      }
      else if ((keyCode==Canvas.KEY_POUND) || (keyCode==GameScreen.softRightKey))
        subState=returnState;
      break;
    case 8: //DEBUG DEAL TABLE
      handleDealTable();
      break;
    case 32:
      navigate(3);
      break;
    }
  }

  private void handleHoldInput() {
    //prevent keypress after initial deal
    if ((System.currentTimeMillis() - lastDealTime) < 2000)
      return;
    
    // Up moves onto the cards and down onto the draw control; both reset the cursor.
    if (keyCode==GameScreen.upKey) {
      holdMode=1; cursor=0;
    } else if (keyCode==GameScreen.downKey) {
      holdMode=0; cursor=0;
    }
      
    // Five positions on the cards, one on the draw control.
    cursor=stepCursor(holdMode == 1?5:1,cursor,1);
    if ((keyCode==GameScreen.fireKey)||(keyCode==Canvas.KEY_STAR)||(keyCode==GameScreen.softLeftKey)) {
      // Select on the draw control draws; select on a card toggles its hold.
      if (holdMode==0) {
        fillHand();
        handRank = evaluateHand();
        // The stake was taken at placeBet, so a payout of 1x the bet only returns it. For example,
        // jacks or better at 50 nets 0.
        bankBalance+=payoutForHand();
        if (competeMode) {
          moneyWon=moneyWon+payoutForHand();
          saveStats();
          saveLocalBank();
        } else
          savedBalance = bankBalance;
        dealt=true;
        subState=0;
        awaitingDraw=false;
        lastDealTime=System.currentTimeMillis();
        // Zeroing messageDuration forces "PLEASE WAIT..." past any message still on display.
        messageDuration = 0;
        showMessageTimed(textEntries[68],6000,1);
        resumeGame=false;
        continueGame=false;
        // The hand is finished, so the saved "Continue" flag is cleared.
        saveContinue();
      } else
        holds[cursor]=!holds[cursor];
    } else if ((keyCode==GameScreen.softRightKey)||(keyCode==Canvas.KEY_POUND)) {
      // Backing out also discards the saved hand before the exit prompt opens.
      resumeGame=false;
      continueGame=false;
      saveContinue();
      cursor=0;
      returnState=subState;
      subState=5;
    }

    // Keys 1–5 toggle a card directly and move the cursor onto it; key 7 draws from either mode.
    switch (keyCode) {
    case '1':
      holds[0]=!holds[0];
      holdMode = 1; cursor = 0;
      return;
    case '2':
      holds[1]=!holds[1];
      holdMode = 1; cursor = 1;
      return;
    case '3':
      holds[2]=!holds[2];
      holdMode = 1; cursor = 2;
      return;
    case '4':
      holds[3]=!holds[3];
      holdMode = 1; cursor = 3;
      return;
    case '5':
      holds[4]=!holds[4];
      holdMode = 1; cursor = 4;
      return;
    case '7':
      cursor=0; holdMode=0;
      fillHand();
      handRank = evaluateHand();
      bankBalance+=payoutForHand();
      if (competeMode) {
        moneyWon=moneyWon+payoutForHand();
        saveStats();
        saveLocalBank();
      } else
        savedBalance = bankBalance;
      dealt=true;
      subState=0;
      awaitingDraw=false;
      lastDealTime=System.currentTimeMillis();
      messageDuration = 0;
      showMessageTimed(textEntries[68],6000,1);
      resumeGame=false;
      continueGame=false;
      saveContinue();
      break;
    }
  }
  
  // Debug table: deals fixed hands and sets the balance
  private void handleDealTable() {
    if (keyCode==GameScreen.softRightKey)
      keyCode=Canvas.KEY_POUND;
    else if (keyCode==GameScreen.softLeftKey)
      keyCode=1;
    switch (keyCode) {
    case 1: // Reset balance to 2000
      bankBalance=2000;
      if (competeMode)
        saveLocalBank();
      else
        savedBalance=bankBalance;
      subState=0;
      break;
    case '1': // One pair of aces
      // Codes 0 and 13 are the aces of suits 0 and 1; codes 1, 3 and 5 are a two, a four and a six
      // of suit 0.
      hand[0]=0;hand[1]=13;hand[2]=1;hand[3]=3;hand[4]=5;
      dealFixedHand();
      break;
    case '2': // Two pairs
      hand[0]=0;hand[1]=13;hand[2]=1;hand[3]=14;hand[4]=5;
      dealFixedHand();
      break;
    case '3': // Three of a kind
      hand[0]=0;hand[1]=13;hand[2]=26;hand[3]=3;hand[4]=17;
      dealFixedHand();
      break;
    case '4': // Straight
      hand[0]=0;hand[1]=1;hand[2]=2;hand[3]=3;hand[4]=17;
      dealFixedHand();
      break;
    case '5': // Flush
      hand[0]=0;hand[1]=4;hand[2]=1;hand[3]=10;hand[4]=11;
      dealFixedHand();
      break;
    case '6': // Full House
      hand[0]=0;hand[1]=13;hand[2]=26;hand[3]=1;hand[4]=14;
      dealFixedHand();
      break;
    case '7': // Four of a kind
      hand[0]=0;hand[1]=13;hand[2]=26;hand[3]=39;hand[4]=5;
      dealFixedHand();
      break;
    case '8': // Straight flush
      hand[0]=0;hand[1]=1;hand[2]=2;hand[3]=3;hand[4]=4;
      dealFixedHand();
      break;
    case '9': // Royal flush
      // Ranks 0, 12, 10, 11, 9 of suit 0: ace, king, jack, queen, ten.
      hand[0]=0;hand[1]=12;hand[2]=10;hand[3]=11;hand[4]=9;
      dealFixedHand();
      break;
    case Canvas.KEY_STAR: // Set bank balance to 1 million
      bankBalance=1000000;
      if (competeMode)
        saveLocalBank();
      else
        savedBalance=bankBalance;
      subState=0;
      break;
    case '0': // Set bank balance to 0
      bankBalance=0;
      if (competeMode)
        saveLocalBank();
      else
        savedBalance=bankBalance;
      subState=0;
      break;
    case Canvas.KEY_POUND: // Increment balance by bet amount
      subState=0;
      // Below one million the balance rises by the current bet; in compete mode with progressive
      // play on, the pool shrinks by that bet's multiplier.
      if (bankBalance<1000000)
        bankBalance+=betAmount(betLevel);
      if (competeMode) {
        saveLocalBank();
        if (progressiveOn)
          progressivePool-=progressiveMultiplier(betLevel);
      }
      savedBalance=bankBalance;
      break;
    }
  }

  /**
   * Scores the hand the debug table just wrote, skipping the deal and draw, and credits it as a
   * draw would.
   */
  private final void dealFixedHand() {
    cursor=0; holdMode=0;
    handRank = evaluateHand();
    bankBalance+=payoutForHand();
    if (competeMode) {
      moneyWon=moneyWon+payoutForHand();
      saveStats();
      saveLocalBank();
    } else
      savedBalance = bankBalance;
    dealt=true;
    subState=0;
    lastDealTime=System.currentTimeMillis();
    messageDuration = 0;
    showMessageTimed(textEntries[68],6000,1);
  }

  private void handleBetSelect() {
    int size=3;
    // In compete mode the list shrinks to the amounts the balance covers. For example, a balance
    // of 150 gives size 2, offering 50 and 100.
    if (competeMode) { // Disable unavailable bet amounts
      if (bankBalance>=50) size=1;
      if (bankBalance>=100) size=2;
      if (bankBalance>=200) size=3;
    }
    cursor=stepCursor(size, cursor, 0);
    if ((keyCode==GameScreen.fireKey)||(keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)) {
      // The cursor can stay out of range after the balance drops; such a choice keeps the old bet.
      if (cursor<size) betLevel = cursor;
      cursor=0;
      subState=0;
    }
    else if (keyCode==GameScreen.softRightKey) {
      subState=0;
    }
    switch (keyCode) {
    case Canvas.KEY_POUND:
      cursor=0;
      break;
    // Each digit key checks the balance itself in compete mode, and returns without leaving when
    // the bet is too high.
    case '1':
      if (competeMode) {
        if (bankBalance >= 50)
          betLevel=0;
        else
          return;
      } else
        betLevel=0;
      break;
    case '2':
      if (competeMode) {
        if (bankBalance >= 100)
          betLevel=1;
        else
          return;
      } else
        betLevel=1;
      break;
    case '3':
      if (competeMode && bankBalance < 200)
        return;
      betLevel=2;
      break;
    default:
      return;
    }
    subState=0;
  }
  
  private void handleDealCheck() {
    // For 6 s after a deal or draw, while any of the three triggers below is pending, all input
    // here waits so the result message stays visible.
    if ((System.currentTimeMillis()-lastDealTime)<6000 && 
        ((handRank==8 && competeMode) || (autoUpdate && progressiveHands>=10) || (appRuns>20 && !forceLogin)))
        return;
    // Checked in order: royal flush payout first, then the connect prompt for a player with no
    // user token.
    if (handRank==8 && competeMode) // Royal Flush win
      setScreen(33);
    else if (appRuns>20 && !forceLogin && session.userToken.equals(""))
      setScreen(34);
    else { // Meet requirement for progressive auto-update on server
      // The update screen opens, but this call still goes on to handle the key.
      if (autoUpdate && progressiveHands>=10) {
        progressiveHands=0;
        setScreen(30);
      }
      // When compete funds fall below the smallest bet, the bet button is dropped and only deal
      // remains.
      int size=betAmount(0)>bankBalance&&competeMode?1:2;
      cursor=stepCursor(size,cursor,1);
      if ((keyCode==GameScreen.fireKey)||(keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR)) {
        if (cursor==0)
          placeBet();
        else {
          cursor=0;
          subState=2;
        }
      } else if (keyCode==GameScreen.softRightKey) {
        cursor=0;
        returnState=subState;
        subState=5;
      }
      switch (keyCode) {
      case '7':
        placeBet();
        break;
      case '9':
        if (betAmount(0)<=bankBalance || !competeMode) {
          cursor=0;
          subState=2;
        }
        break;
      case Canvas.KEY_POUND:
        cursor=0;
        returnState=subState;
        resumeGame=false;
        subState=5;
        break;
      }
    }
  }
  
  private void placeBet() {
    // Refused bets leave the balance and deck untouched and clear the win marks.
    if (betAmount(betLevel) > bankBalance && competeMode) {
      setMessages(new String[] {"NOT ENOUGH FUNDS!!","CHANGE YOUR BET, WITHRAW","MONEY OR PLAY PRACTICE MODE."}, 6000, new int[] {2,2,2});
      for (int i=0; i<5; i++) winMask[i]=false;
    } else if (bankBalance >= 1000000) {
      int[] color={2,2,2};
      String[] messages={"YOU REACHED THE BANK LIMIT OF","1 MILLION! DEPOSIT MONEY","BEFORE PLAYING AGAIN."};
      if (!competeMode) {
        messages=new String[] {"YOU REACHED THE BANK LIMIT OF","1 MILLION! TRY PLAYING","COMPETE MODE."};
        color=new int[] {2,2,2};
      }
      setMessages(messages,6000,color);
      for (int i=0; i<5; i++) winMask[i]=false;
    } else {
      // The stake is taken before the shuffle, and holdMode 1 puts the cursor on the first card.
      cursor=0; holdMode=1;
      bankBalance = bankBalance - betAmount(betLevel);
      saveStats();
      shuffleDeck();
      dealNewHand();
      messageDuration=0;
      lastDealTime=System.currentTimeMillis();
      // Shows e.g. "YOU BET $100." for 4 s.
      showMessageTimed(textEntries[37]+betAmount(betLevel)+".",4000,1);
      awaitingDraw=true;
      if (competeMode) {
        saveLocalBank();
        handsPlayed++;
        betWagered=betWagered+betAmount(betLevel);
        continueGame=true;
        saveContinue();
        // Progressive contribution by bet level: 50 adds 1, 100 adds 2, 200 adds 5 to the pool.
        if (progressiveOn) {
          gameTurns++;
          progressivePool += progressiveMultiplier(betLevel);
          progressiveHands++;
        }
      } else
        savedBalance = bankBalance;
      subState=1;
    }
  }
  
  // Navigation through items
  private int stepCursor(int size, int cursor, int type) {
    // Moves a cursor within 0..size-1 with wrap-around. Type 0 uses up/down; type 1 uses
    // left/right, and on the main menu the 4/6 keys as well. The parameter shadows the cursor
    // field; other keys return it unchanged without marking anything dirty.
    switch (type) {
    case 0:
      if (keyCode==GameScreen.downKey) {
        // The post-increment compares the old value, so with size 3 a cursor at 2 wraps to 0.
        if (cursor++ >= size-1)
          cursor=0;
      } else if (keyCode==GameScreen.upKey) {
        if (cursor-- <=0) cursor=size-1;
      } else
        return cursor;
      break;
    case 1:
      if (currentScreen==2) {
        if ((keyCode==Canvas.KEY_NUM6)||(keyCode==GameScreen.rightKey)) {
          if (cursor++ >= size-1)
            cursor=0;
        } else if ((keyCode==Canvas.KEY_NUM4)||(keyCode==GameScreen.leftKey)) {
          if (cursor-- <=0) cursor=size-1;
        } else
          return cursor;
      } else {
        if (keyCode==GameScreen.rightKey) {
          if (cursor++ >= size-1)
            cursor=0;
          // Right returns early, marking only the help menu dirty.
          helpMenuDirty=true;
          return cursor;
        }
        else if (keyCode==GameScreen.leftKey) {
          if (cursor-- <=0) cursor=size-1;
        } else
          return cursor;
      }
      break;
    default:
      return cursor;
    }
    helpMenuDirty=optionsDirty=true;
    return cursor;
  }

  /**
   * Places card code i into the r-th still-empty slot, with r drawn from 1..52-i. For example, i=0
   * with r=5 fills slot 4; then i=1 with r=5 fills slot 5, because slot 4 is taken.
   */
  private void shuffleDeck() {
    // Seeded from the clock, so each deal gets a new order.
    Random random = new Random(System.currentTimeMillis());
    int i,j;
    int c;
    deckPos = 0;
    for (i = 0; i < 52; i++) deck[i] = -1;
    for (i = 0; i < 52; i++) {
      // Gives 1..52-i, the count of slots still free.
      int r = Math.abs(random.nextInt()) % (52 - i) + 1;
      c = 0; j = 0;
      while (true) {
        if (deck[j] == -1) c++;
        if (c == r) {
          deck[j] = i;
          break;
        }
        j++;
      }
    }
  }

  /**
   * Each unheld card takes the next deck entry, so holding two cards uses deck[5..7] after a deal.
   */
  private void fillHand() {
    for (int i = 0; i < 5; i++)
      if (!holds[i])
        hand[i] = deck[deckPos++];
  }
  
  /**
   * Always deck[0..4], since shuffleDeck has just reset deckPos.
   */
  private void dealNewHand() {
    int i;
    for (i = 0; i < 5; i++) {
      hand[i] = deck[deckPos++];
      holds[i] = false;
    }
  }

  public static int rankOf(int card) {
    return card%13;
  }

  public static int suitOf(int card) {
    return card/13;
  }

  /**
   * Any level outside 0–2 bets 0.
   */
  public static int betAmount(int b) {
    switch (b) {
      case 0 : return 50;
      case 1 : return 100;
      case 2 : return 200;
    }
    return 0;
  }
  
  private static int progressiveMultiplier(int b) {
    switch (b) {
      case 0 : return 1;
      case 1 : return 2;
      case 2 : return 5;
    }
    return 0;
  }
  
  /**
   * Indexed by handRank; -1 and -10 fall through to 0, so those hands pay nothing. For example, a
   * full house (5) at a 100 bet pays 9 x 100 = 900.
   */
  public static int payoutMultiplier(int rank) {
    switch (rank) {
      case 0 : return 1;
      case 1 : return 2;
      case 2 : return 3;
      case 3 : return 4;
      case 4 : return 6;
      case 5 : return 9;
      case 6 : return 25;
      case 7 : return 50;
      case 8 : return 250;
    }
    return 0;
  }
  
  /**
   * rank 0–8 reads entries 43–51. rank -1 reads 42 (high card), and rank -10 reads 33 (one pair).
   */
  public final String handName(int rank) {
    return textEntries[43+rank];
  }
  
  public final int payoutForHand() {
    return payoutMultiplier(handRank) * betAmount(betLevel);
  }
  
  // Card evaluation
  private int evaluateHand() {
    if (hasRoyalFlush()) return 8;
    if (hasStraightFlush()) return 7;
    if (hasNOfKind(4)) return 6;
    if (hasFullHouse()) return 5;
    if (hasFlush()) return 4;
    if (hasStraight()) return 3;
    if (hasNOfKind(3)) return 2;
    if (hasTwoPair()) return 1;
    if (hasPair(false)) return 0;
    if (hasPair(true)) return -10;
    return -1;
  }

  /**
   * For each card, counts cards of equal rank including itself, and succeeds when a count reaches
   * 2. Aces and ranks 10–12 always count; lower ranks count only when lessThanJack is set. For
   * example, two fives pass with true and fail with false, and only high pairs are marked.
   */
  private boolean hasPair(boolean lessThanJack) {
    int i,j;
    int pairs=0;
    for (i = 0; i < hand.length; i++) {
      for (j = 0; j < hand.length; j++) {
        if (rankOf(hand[i]) == rankOf(hand[j])) {
          if (rankOf(hand[i]) == 0 || rankOf(hand[i]) >= 10) {
            if (i!=j)
              winMask[i] = true;
            if (i!=j)
              winMask[j] = true;
            pairs++;
          }
          else if (lessThanJack)
            pairs++;
        }
        if (pairs == 2) {
          return true;
        }
      }
      pairs = 0;
    }
    for (i = 0; i < 5; i++)
      winMask[i] = false;
    return false;
  }
  
  /**
   * tps counts the cards that share their rank with another card. Two pair gives 4 (e.g. A A 5 5
   * 8), three of a kind 3, and a full house 5.
   */
  private boolean hasTwoPair() {
    int i,j;
    int pairs=0;
    int tps=0;
    for (i = 0; i < hand.length; i++) {
      for (j = 0; j < hand.length; j++) {
        if (rankOf(hand[i]) == rankOf(hand[j])) {
          if (i!=j)
            winMask[i] = true;
          pairs++;
        }
      }
      if (pairs>1)
        tps++;
      pairs = 0;
    }
    if (tps==4) {
      return true;
    }
    for (i = 0; i < 5; i++)
      winMask[i] = false;
    return false;
  }
  
  /**
   * Succeeds when some card's rank appears n times, itself included. For example, 6 6 6 2 9
   * reaches 3 at the third six; four of a kind marks all five cards.
   */
  private boolean hasNOfKind(int n) {
    int i,j;
    int pairs=0;
    for (i = 0; i < hand.length; i++) {
      for (j = 0; j < hand.length; j++) {
        if (rankOf(hand[i]) == rankOf(hand[j])) {
          if (i!=j)
            winMask[i] = true;
          if (i!=j)
            winMask[j] = true;
          pairs++;
        }
        if (pairs == n) {
          if (n==4)
            for (int k = 0;k<5;k++)
              winMask[k]=true;
          return true;
        }
      }
      pairs = 0;
    }
    for (i = 0; i < 5; i++)
      winMask[i] = false;
    return false;
  }

  // Checks for a straight, the ace counting high or low
  private boolean hasStraight() {
    // Ace is rank 0 but is scored as 13 first. 10 J Q K A becomes 9 10 11 12 13, which is
    // consecutive.
    int i,j;
    int temp;
    int[] vals = new int[5];
    boolean straight = true;
    for (i = 0; i < hand.length; i++) {
      vals[i] = rankOf(hand[i]);
      if (vals[i] == 0) vals[i] = 13;
    }
    // Insertion sort of the five values, ascending.
    for(i=1;i<vals.length;i++) {
      for(j=i;j!=0;j--) {
        if (vals[j] < vals[j-1]) {
          temp=vals[j];
          vals[j]=vals[j-1];
          vals[j-1]=temp;
        }
      }
    }
    for (i = 0; i < vals.length - 1; i++) {
      if (vals[i] != vals[i+1] - 1) {
        straight = false;
      }
    }
    // Retries with the ace low: the trailing 13 is dropped and 0 is put in front. For example, A 2
    // 3 4 5 sorts to 1 2 3 4 13, then 0 1 2 3 4 passes.
    if (!straight && vals[vals.length - 1] == 13) {
      for (i = vals.length - 1; i > 0; i--) {
        vals[i] = vals[i-1];
      }
      vals[0] = 0;
      straight = true;
      for (i = 0; i < vals.length - 1; i++) {
        if (vals[i] != vals[i+1] - 1) {
          straight = false;
        }
      }
    }
    if (straight)
      for (i = 0; i < 5; i++)
        winMask[i] = true;
    return straight;
  }

  private boolean hasFlush() {
    // Every suit must equal the first card's suit.
    for (int i = 1; i < hand.length; i++) {
      if (suitOf(hand[i]) != suitOf(hand[0])) {
        return false;
      }
    }
    for (int i = 0; i < 5; i++)
      winMask[i] = true;
    return true;
  }

  private boolean hasFullHouse() {
    int i,j;
    int pairs=0;
    int tps=0;
    for (i = 0; i < hand.length; i++) {
      for (j = 0; j < hand.length; j++) {
        if (rankOf(hand[i]) == rankOf(hand[j])) {
          pairs++;
        }
      }
      if (pairs>1)
        tps++;
      pairs = 0;
    }
    // 5 means every card shares its rank with another card. With one deck that can only be three
    // plus two, e.g. 3 3 3 7 7.
    if (tps==5) {
      for (i = 0; i < 5; i++)
        winMask[i] = true;
      return true;
    }
    return false;
  }

  private boolean hasStraightFlush() {
    if (hasStraight()&&hasFlush()) {
      for (int i = 0; i < 5; i++)
        winMask[i] = true;
      return true;
    }
    return false;
  }
  
  private boolean hasRoyalFlush() {
    int[] vals = new int[5];
    for (int i = 0; i < hand.length; i++) {
      vals[i] = rankOf(hand[i]);
      if (vals[i] == 0) vals[i] = 13;
    }
    for(int i=1;i<vals.length;i++) {
      for(int j=i;j!=0;j--) {
        if (vals[j] < vals[j-1]) {
          int temp=vals[j];
          vals[j]=vals[j-1];
          vals[j-1]=temp;
        }
      }
    }
    // A straight flush whose lowest value, with the ace scored 13, is 9: ten through ace.
    if (hasStraightFlush()&&vals[0]==9) {
      for (int i = 0; i < 5; i++)
        winMask[i] = true;
      return true;
    }
    return false;
  }

  /**
   * Each option is stored as "true" or "false" text, the form loadSettings compares against.
   */
  private void saveOptions() {
    try {
      saveSetting("ObdeTix","Sounds",String.valueOf(soundEnabled));
      saveSetting("ObdeTix","GameMode",String.valueOf(competeMode));
      saveSetting("ObdeTix","AutoUpdate",String.valueOf(autoUpdate));
      saveSetting("ObdeTix","Progressive",String.valueOf(progressiveOn));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Keys and values are paired by position, so the two arrays must stay in the same order.
   */
  private void saveStats() {
    try {
      saveSettings("ObdeTix",
                   new String[] {"GameTurns",
                                 "NoOfTimesAppRun",
                                 "NoOfHands",
                                 "MoneyWon",
                                 "BetWagered",
                                 "BankViews",
                                 "InGameViews",
                                 "ProgJackpot"},
                   new String[] {""+gameTurns,
                                 ""+appRuns,
                                 ""+handsPlayed,
                                 ""+moneyWon,
                                 ""+betWagered,
                                 ""+bankViews,
                                 ""+inGameViews,
                                 ""+progressiveJackpot});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * For example, 25 runs, 40 hands, 4000 wagered and 3500 won gives "25|40|4000|3500".
   */
  private String statsString() {
    return ""+appRuns+"|"+handsPlayed+"|"+betWagered+"|"+moneyWon;
  }
  
  private void resetStats() {
    // Only the counters sent by statsString and gameTurns are zeroed; view counts and the jackpot
    // stay.
    gameTurns=betWagered=moneyWon=handsPlayed=appRuns=0;
    saveStats();
  }

  private void loadStats() {
    // The first value that fails to parse ends the loading, so every field after it keeps its
    // current value.
    try {
      gameTurns=Integer.parseInt(getSetting("ObdeTix","GameTurns"));
      appRuns=Integer.parseInt(getSetting("ObdeTix","NoOfTimesAppRun"));
      handsPlayed=Integer.parseInt(getSetting("ObdeTix","NoOfHands"));
      moneyWon=Integer.parseInt(getSetting("ObdeTix","MoneyWon"));
      betWagered=Integer.parseInt(getSetting("ObdeTix","BetWagered"));
      bankViews=Integer.parseInt(getSetting("ObdeTix","BankViews"));
      inGameViews=Integer.parseInt(getSetting("ObdeTix","InGameViews"));
      progressiveJackpot=Integer.parseInt(getSetting("ObdeTix","ProgJackpot"));
      onlineBank=Integer.parseInt(getSetting("ObdeTix","OnlineBank"));
    } catch (NumberFormatException e) {
    }
  }

  private void loadSettings() {
    String respose;
    respose=getSetting("ObdeTix","Sounds");
    // Any stored value except one ending in "false" turns sound on.
    soundEnabled=(respose.equals("true")||!respose.endsWith("false"));
    respose=getSetting("ObdeTix","GameMode");
    competeMode=(respose.equals("true"));
    respose=getSetting("ObdeTix","Progressive");
    progressiveOn=(respose.equals("true"));
    respose=getSetting("ObdeTix","AutoUpdate");
    autoUpdate=(respose.equals("true"));
    pendingTxn=getSetting("ObdeTix","PendingTransaction");
    session.userToken=getSetting("ObdeTix","UserToken");
    screenName=getSetting("ObdeTix","ScreenName");
    // A stored user token alone marks the player as logged in.
    if (!session.userToken.equals(""))
      loggedIn=true;
  }
  
  private int loadLocalBank() {
    String bank=getSetting("ObdeTix","LocalBank");
    // No stored value means a balance of 0.
    return bank.equals("")?0:Integer.parseInt(bank);
  }
  
  private void saveLocalBank() {
    try {
      saveSetting("ObdeTix","LocalBank",Integer.toString(bankBalance));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Loads up previous hand
  private void loadHand() {
    // The saved next five deck cards go to deck[0..4], which fillHand draws while deckPos is 0. A
    // value that fails to parse stops the restore there.
    try {
      hand[0]=Integer.parseInt(getSetting("ObdeTix","card1"));
      hand[1]=Integer.parseInt(getSetting("ObdeTix","card2"));
      hand[2]=Integer.parseInt(getSetting("ObdeTix","card3"));
      hand[3]=Integer.parseInt(getSetting("ObdeTix","card4"));
      hand[4]=Integer.parseInt(getSetting("ObdeTix","card5"));
      deck[0]=Integer.parseInt(getSetting("ObdeTix","deck1"));
      deck[1]=Integer.parseInt(getSetting("ObdeTix","deck2"));
      deck[2]=Integer.parseInt(getSetting("ObdeTix","deck3"));
      deck[3]=Integer.parseInt(getSetting("ObdeTix","deck4"));
      deck[4]=Integer.parseInt(getSetting("ObdeTix","deck5"));
    } catch (NumberFormatException e) {
    }
  }
  
  /**
   * After a deal deckPos is 5, so deck[5..9] are saved: the cards a draw would take next.
   */
  public final void saveContinue() {
    try {
      saveSetting("ObdeTix","Continue",String.valueOf(continueGame));
      if (continueGame)
        saveSettings("ObdeTix",
                     new String[] {"card1","card2","card3","card4","card5","deck1","deck2","deck3","deck4","deck5"},
                     new String[] {""+hand[0],""+hand[1],""+hand[2],""+hand[3],""+hand[4],
                                   ""+deck[deckPos],""+deck[deckPos+1],""+deck[deckPos+2],""+deck[deckPos+3],""+deck[deckPos+4]});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void loadContinue() {
    String respose=getSetting("ObdeTix","Continue");
    continueGame=(respose.equals("true"));
  }

  /**
   * Edits typedText from the digit keys. Type 1 accepts up to precision digits; type 0 does
   * multi-tap letters. Back clears the text and goes to screen menuTo; left erases one character;
   * right starts a new character on the same key.
   */
  private void handleKeyInput(int precision, int type, int menuTo) {
    // A leading 0 is dropped, so numbers never start with zero.
    if (type==1 && typedText.startsWith("0"))
      typedText=typedText.substring(1);

    if (type==0)
      keyLabels=new String[] {
        "0",
        "1",
        "ABCabc2",
        "DEFdef3",
        "GHIghi4",
        "JKLjkl5",
        "MNOmno6",
        "PQRSpqrs7",
        "TUVtuv8",
        "WXYZwxyz9"};
    else
      keyLabels=new String[] {
        "0",
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9"};

    int[] values={
      '0',
      '1',
      '2',
      '3',
      '4',
      '5',
      '6',
      '7',
      '8',
      '9'
    };
    
    if (typedText.length()<=precision) {
      for (int select=0;select<values.length;select++) {
        if (type==1) { // numerical
          if (keyCode==values[select])
            typedText=typedText.length()<precision?typedText+keyLabels[select].charAt(0):typedText; // limit characters
        } else if (type==0) { // alphanumeric
          if (keyCode==values[select]) {
            if (!editingName) lastInputTime=System.currentTimeMillis();
            // On an empty or full field the key counts as a repeat, so on a full field it changes
            // the last character instead of adding one.
            if ((typedText.length()==0)||(typedText.length()==precision))//first cycle
              lastKey=select;
            // A repeat swaps the last character for the key's next label. For example, 2 then 2
            // gives "A" then "B"; a following 3 adds "D", and 3 again turns it into "E".
            if (lastKey==select) {
              if (typedText.length()>0)
                typedText = typedText.substring(0,typedText.length()- 1);
              letterIndex%=keyLabels[select].length();//prevent receding to next key
              typedText+=keyLabels[select].charAt(letterIndex);
              letterIndex=(letterIndex+1)%keyLabels[select].length();
            } else {
              letterIndex = 0;
              // A new key appends its first label and sets letterIndex to 1 for keys 2–9; keys 0
              // and 1 have one label, so there is nothing to cycle.
              if ((lastKey!=select)&&(typedText.length()!=precision)) {
                typedText=typedText.length()<precision?typedText+keyLabels[select].charAt(0):typedText; // limit characters
                if (select>1)
                  letterIndex++;
              }
            }
            lastKey=select;
          }
        }
      }
    }
    if ((keyCode==Canvas.KEY_POUND) || (keyCode==GameScreen.softRightKey)) {
      if (!editingName) lastInputTime=System.currentTimeMillis();
      typedText="";
      lastKey=-1;
      letterIndex=0;
      setScreen(menuTo);
    } else if (keyCode==GameScreen.leftKey) {
      if (typedText.length()>0) {
        if (!editingName) lastInputTime=System.currentTimeMillis();
        typedText=(typedText.substring(0, typedText.length()-1));
        letterIndex=0;
      }
    } else if ((keyCode==GameScreen.rightKey) && (lastKey!=-1) && (typedText.length()<precision) && (typedText.length()>0)) {
      if (!editingName) lastInputTime=System.currentTimeMillis();
      typedText=typedText + keyLabels[lastKey].charAt(0);
      letterIndex=1;
    }
  }
  
  // Sends the commit for the pending transaction to the server
  private boolean commitTransaction() {
    networkBusy=true;
    keys.refresh();
    session.sendActionWithId('c',pendingTxn);
    session.parseStatus();
    networkBusy=false;
    if (session.status==0) {
      pendingTxn="";
      try {
        saveSetting("ObdeTix","PendingTransaction","");
      } catch (Exception e) {
      }
      return true;
    }
    return false;
  }

  // Appends a single ad image
  private void saveAdImage(String recordStoreName, String name, Image source) {
    if (name==null)
      return;
    DataOutputStream out=null;
    RecordStore recordStore=null;
    int height=source.getHeight(),width=source.getWidth();
    try {
      recordStore=RecordStore.openRecordStore(recordStoreName,true);
      ByteArrayOutputStream bout=new ByteArrayOutputStream();
      out=new DataOutputStream(bout);
      out.writeUTF(name);
      out.writeInt(width);
      out.writeInt(height);
      out.writeInt(session.contentLength);
      for (int i=0;i<session.contentLength;i++)
        out.writeByte(session.imageData[i]);
      out.flush();
      out.close();
      byte[] buffer = bout.toByteArray();
      recordStore.addRecord(buffer,0,buffer.length);
    } catch (Exception e) {
    } finally {
      try {
        if (recordStore != null)
          recordStore.closeRecordStore();
      } catch (Exception ex) { }
    }
  }
  
  // Loads a single ad image
  private static Image loadAdImage(String recordStoreName, String name) {
    RecordStore recordStore=null;
    Image image=null;
    try {
      recordStore=RecordStore.openRecordStore(recordStoreName,true);
      RecordEnumeration eRecord = recordStore.enumerateRecords(null,null,true);
      int noOfRows=eRecord.numRecords();
      for (int i=0;i<noOfRows;i++) {
        byte[] aRecord = recordStore.getRecord(eRecord.nextRecordId());
        ByteArrayInputStream bin = new ByteArrayInputStream(aRecord);
        DataInputStream in = new DataInputStream(bin);
        String imgName=in.readUTF();
        if (imgName.equals(name)) {
          in.readInt();
          in.readInt();
          int length=in.readInt();
          byte[] img=new byte[length];
          for (i=0;i<length;i++)
            img[i]=in.readByte();
          image=Image.createImage(img,0,img.length);
          in.close();
          bin.close();
        }
      }
    } catch (InvalidRecordIDException e) {
    } catch (Exception e) {
    } finally {
      try {
        if (recordStore != null)
          recordStore.closeRecordStore();
      } catch (Exception ex) { }
    }
    return image;
  }
  
  /**
   * Uses the same gate as setMessages and shows one line in the given style.
   */
  private void showMessageTimed(String text, long timeDelta, int color) {
    //Check if display timed out
    if ((System.currentTimeMillis()-lastMessageTime) < messageDuration)
      return;
    setMessages(new String[] {text}, timeDelta, new int[] {color});
    lastMessageTime=System.currentTimeMillis();
  }

  /**
   * Returns without change while the current message is still within its duration.
   */
  private void setMessages(String[] messages, long duration, int[] style) {
    if ((System.currentTimeMillis()-lastMessageTime)<messageDuration)
      return;
    dealerMessages=messages;
    messageFaces=style;
    messageDuration=duration;
    lastMessageTime=System.currentTimeMillis();
  }

  private void handleMainMenu() {
    // Horizontal cursor over the seven items; select becomes KEY_NUM1 + index to pick the case.
    menuSel=stepCursor(7,menuSel,1);
    int selectedItem=0;
    if ((keyCode==GameScreen.fireKey)||(keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR))
      selectedItem=Canvas.KEY_NUM1+menuSel;

    switch (selectedItem) {
    case Canvas.KEY_NUM1: //PLAY
      // Zeroing the duration lets the welcome message replace any leftover one.
      messageDuration=0;
      cursor=0; holdMode=0;
      showMessageTimed(textEntries[38],4000,0);
      setScreen(15);
      // A saved hand sends the player to the resume prompt instead of the game.
      if (continueGame)
        setScreen(29);
      else {
        continueGame=false;
        setScreen(15);
      }
      break;
    case Canvas.KEY_NUM2: //BANK
      // With no token, the player counts as logged out and falls back to the practice balance.
      if (competeMode)
        bankBalance=loadLocalBank();
      if (session.userToken.equals("")) {
        loggedIn=false;
        bankBalance=savedBalance;
      }
      if (!session.userToken.equals(""))
        setScreen(19);
      else {
        networkBusy=true;
        keys.refresh();
        // With no token, a reportLocation reply of status 0 logs the player in with the returned
        // name and token, shows a welcome, and then returns to the bank.
        session.reportLocation();
        session.parseStatus();
        networkBusy=false;
        if (session.status==0) {
          session.userToken=session.messages[1];
          screenName=session.messages[0];
          try {
            saveSetting("ObdeTix","UserToken",session.userToken);
            saveSetting("ObdeTix","ScreenName",screenName);
          } catch (Exception e) {
          }
          pendingAction=0;
          loggedIn=true;
          competeMode=true;
          bankBalance=!competeMode?(2000):loadLocalBank();
          saveOptions();
          showMessageScreen(textEntries[86]+screenName.toUpperCase()+"!");
          returnState=19;
          setScreen(27);
        }
        else
          setScreen(19);
      }
      break;
    case Canvas.KEY_NUM3: //PAYOUT TABLE
      setScreen(32);
      break;
    case Canvas.KEY_NUM4: //HELP
      setScreen(4);
      break;
    case Canvas.KEY_NUM5: //OPTIONS
      setScreen(3);
      menuCursor=0;
      break;
    case Canvas.KEY_NUM6: //ABOUT
      setScreen(6);
      break;
    case Canvas.KEY_NUM7: //EXIT
      setScreen(5);
      break;
    }
  }

  private void handleBank() {
    // Four rows: log-in/out, check balance, withdraw, deposit; the digit keys 1–4 select them
    // directly.
    bankCursor=stepCursor(4,bankCursor,0);
    if ((keyCode==GameScreen.fireKey)||(keyCode==GameScreen.softLeftKey)||(keyCode==Canvas.KEY_STAR))
      keyCode=Canvas.KEY_NUM1+bankCursor;
    else if (keyCode==GameScreen.softRightKey)
      keyCode=Canvas.KEY_POUND;

    switch (keyCode) {
    case Canvas.KEY_POUND:
      setScreen(2);
      break;
    case '1': //LOG-IN / LOG-OUT
      bankCursor=0;
      // Log-out clears the stored token and name, returns to the practice balance, and turns
      // compete and progressive off.
      if (loggedIn) {
        session.userToken="";
        loggedIn=false;
        bankBalance=savedBalance;
        try {
          saveSetting("ObdeTix","UserToken",session.userToken);
        } catch (Exception e) {
        }
        showMessageScreen(" \nUSER LOGGED-OUT. THANK YOU FOR PLAYING "+screenName.toUpperCase()+"!");
        screenName="";
        try {
          saveSetting("ObdeTix","ScreenName",screenName);
        } catch (Exception e) {
        }
        competeMode=false;
        progressiveOn=false;
        saveOptions();
        return;
      }
      if (!loggedIn && session.userToken.equals("")) {
        setScreen(18);
        return;
      }
      break;
    case '2': //CHECK BALANCE
      // Balance, withdraw and deposit need both a token and compete mode; otherwise only the
      // cursor moves.
      if (!session.userToken.equals("") && competeMode) {
        networkBusy=true;
        keys.refresh();
        session.reportBegin();
        session.parseStatus();
        if (session.status==0) {
          onlineBank=Integer.parseInt(session.messages[0]);
          try {
            saveSetting("ObdeTix","OnlineBank",session.messages[0]);
          } catch (Exception e) {
          }
          setScreen(22);
        }
        else
          showMessageScreen(null);
        syncServerData();
        networkBusy=false;
        bankCursor=1;
        return;
      }
      break;
    case '3': //WITHDRAW MONEY
      // lastKey is reset for the number entry that follows.
      lastKey=0;
      if (!session.userToken.equals("") && competeMode) {
        setScreen(20);
        typedText="";
      }
      bankCursor=2;
      return;
    case '4': //DEPOSIT MONEY
      lastKey=0;
      if (!session.userToken.equals("") && competeMode) {
        setScreen(21);
        typedText="";
      }
      bankCursor=3;
      return;
    }
  }

  // Refreshes the ads and the progressive jackpot, then reports and resets the play statistics
  private void syncServerData() {
    if (bankViews>=adRefreshInterval) {
      if (bankAd==null)
        bankViews=-1;
      session.requestAd(menuLogoWidth,menuLogoHeight,bankViews);
      session.parseStatus();
      if (session.status==0) {
        bankAdUrl=session.messages[0];
        try {
          bankAd=session.downloadImage(bankAdUrl);
          saveAdImage("AdsRecord","BankAd",bankAd);
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
        bankViews=0;
      }
    }
    if (inGameViews>=adRefreshInterval) {
      if (inGameAd==null)
        inGameViews=-1;
      session.requestAd(logoWidth,logoHeight,inGameViews);
      session.parseStatus();
      if (session.status==0) {
        inGameAdUrl=session.messages[0];
        try {
          inGameAd=session.downloadImage(inGameAdUrl);
          saveAdImage("AdsRecord","InGameAd",inGameAd);
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
        inGameViews=0;
      }
    }
    // In compete mode the pool is reported; a status of 0 clears it and takes the jackpot from
    // index 2 of the reply.
    if (competeMode) {
      session.reportAmount(progressivePool,false);
      session.parseStatus();
      if (session.status==0) {
        progressivePool=0;
        progressiveJackpot=Integer.parseInt(session.response.substring(2));
      }
    }
    // The statistics are sent, then zeroed and saved, so each sync reports only what happened
    // since the last one, and appRuns starts again from 0.
    session.reportStage(statsString());
    resetStats();
  }
}
