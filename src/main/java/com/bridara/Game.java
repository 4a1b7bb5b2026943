/*
 * A libGDX word-guessing game: each level shows a picture from fighters/<LVL>.jpg, and the player
 * spells its name, read from levels.xml, by tapping 14 shuffled letter tiles into answer slots.
 * create loads shared assets, restores level and money from preferences, and builds the first
 * level through setNewLvlParam. Each render draws the screen chosen by state (0 menu, 1 game, 2
 * final), lets gameEvents handle at most one new tap, then uses checkAnswer to advance the level.
 * Tile and slot state is shared across parallel arrays, and delete must release a level's textures
 * before setNewLvlParam rebuilds them.
 */
package com.bridara;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.XmlReader;

import com.badlogic.gdx.utils.SerializationException;
import java.util.Random;
import java.util.Vector;

public class Game extends ApplicationAdapter {
	SpriteBatch batch;
	Texture img;
	Texture game_bg,menu_bg,fon,sound_off,bonus,left,right,help1,help2,final_bg;
	OrthographicCamera camera;
	Vector3 touchPos;
	/**
	 * One texture per tile, indexed like lettersArray and usedLetters; answerTexture holds one
	 * texture per answer slot, indexed like answer.
	 */
	Vector<Texture> lettersTexture;
	Vector<Texture> answerTexture;
	BitmapFont font;
	Random random;
	/**
	 * True for a tile that is hidden, either because it sits in an answer slot or because the
	 * first help removed it.
	 */
	boolean[] usedLetters;
	/**
	 * True for tiles that carry a letter of the name; the one-letter help clears the flag of each
	 * tile it consumes.
	 */
	boolean[] answerLetters;
	/**
	 * Slots filled by the one-letter help; taps and deleteLetters never clear these slots.
	 */
	boolean[] isUsedLettersHelpInd;
	/**
	 * usedLettersInd[l] is the tile index that filled slot l, so emptying the slot can show that
	 * tile again.
	 */
	int[] usedLettersInd;
	int letterWidth;
	int answerLeftCoord;
	int answerWidth;
	int state; // 0 - menu ; 1 - game ; 2 - final
	int LVL; //current level
	int maxPassedLVL; //max passed level,prefs
	int maxLVL; //if maxPassLVL == maxLVL -> !!finish game!!  
	int qtUsedLetters; //quantity used letters in answer
	String currentName;
	char[] lettersArray;
	char[] answer;
	boolean usedLettersHelp; //true if we used <used letters help>
	boolean sound; //sound ON/OFF
	Texture currentImg;
	Sound clickSound1; //letter -> answer
	Sound clickSound2; //answer -> letter
	Sound stateSound; // change state
	Sound soundOfSound; // sound turn ON/OFF
	/**
	 * While set, the bonus overlay is drawn and a tap on it is the only game input that is
	 * handled.
	 */
	boolean bonusTime;
	String alphabit;
	public static Preferences prefs; 
	int money; //money ^_^
	
	/**
	 * Empties every unlocked slot and returns its tile, then hides every tile not flagged in
	 * answerLetters. Only the unconsumed tiles of the name stay visible; tiles behind locked slots
	 * stay hidden because the hint cleared their flags.
	 */
	public void deleteLetters(){
		for(int i = 0; i < answer.length; i++) {
			if(answer[i] != '\0' && !isUsedLettersHelpInd[i]) {
				answer[i] = '\0';
				answerTexture.get(i).dispose();
				answerTexture.set(i, new Texture(Gdx.files.internal("Blue/letter.png")));
				usedLetters[usedLettersInd[i]] = false;
				qtUsedLetters--;
			}
		}
		// The bound of 14 matches the tile arrays that setNewLvlParam allocates.
		for(int i = 0; i < 14; i++) usedLetters[i] = !answerLetters[i];
	}
	
	/**
	 * Puts the name's letters into the first tiles, fills the remaining tiles with random
	 * capitals, then shuffles letters and flags together.
	 */
	public void setLettersTexture(){
		int rndi;
		char charbuf;
		boolean boolbuf;
		for(int i = 0; i < lettersArray.length; i++) {
			if(i < currentName.length()) {
				lettersArray[i] = currentName.charAt(i);
				answerLetters[i] = true;
			} else {
				// nextInt(26) picks an index into the 26-letter alphabit string.
				lettersArray[i] = alphabit.charAt(random.nextInt(26));
			}
		}
		// nextInt(i) returns 0..i-1, so every swap moves element i to an earlier position
		// (Sattolo's shuffle). Swapping answerLetters in the same step keeps each flag on its
		// letter.
		for(int i = 1; i < lettersArray.length; i++) {
			rndi = random.nextInt(i);
			charbuf = lettersArray[i];
			lettersArray[i] = lettersArray[rndi];
			lettersArray[rndi] = charbuf;
			boolbuf = answerLetters[i];
			answerLetters[i] = answerLetters[rndi];
			answerLetters[rndi] = boolbuf;
		}
		for(int i = 0; i < lettersArray.length; i++) {
			// Each tile needs a file Blue/letter_<char>.png, so every character of a level name
			// must have a matching image.
			img = new Texture(Gdx.files.internal("Blue/letter_"+lettersArray[i]+".png"));
			lettersTexture.add(img);
		}
	}
	
	/**
	 * Tiles go in rows of seven: tile k sits in column i = k mod 7, at x = 12 + i*65 and at y = 30
	 * for the first row or 100 for the second. For example, tile 9 is drawn at (142, 100). A
	 * hidden tile keeps its cell empty.
	 */
	public void drawLetters(){
		int yCoord = 30;
		int i = 0;
		int k = 0;
		for(Texture temp : lettersTexture ) {
			if(i == 7) {
				yCoord = 100;
				i = 0;
			}
			if(!usedLetters[k]) batch.draw(temp, 12 + i*(letterWidth+5), yCoord, letterWidth, letterWidth);
			i++;
			k++;
		}
	}
	
	public void setAnswer() {
		for(int i = 0; i < currentName.length(); i++) {
			answerTexture.add(new Texture(Gdx.files.internal("Blue/letter.png")));
		}
	}
	
	public void drawAnswer() {
		int i = 0;
		for(Texture temp : answerTexture) {
			batch.draw(temp, answerLeftCoord + i*(answerWidth+3), 200, answerWidth, answerWidth);
			i++;
		}
	}
	
	/**
	 * Hit-tests the touch against the same grid as drawLetters, so the two methods must change
	 * together. A hit moves the tile's letter into the first empty slot.
	 */
	public void lettersEvent() {
		int yCoord = 30;
		int i = 0;
		int k = 0;
		for(Texture temp : lettersTexture) {
			
			if(i == 7) {
				yCoord = 100;
				i = 0;
			}
			if((!usedLetters[k] && touchPos.x >= 12 + i*(letterWidth+5) 
					&& touchPos.x <= 12 + i*(letterWidth+5) + letterWidth && touchPos.y > yCoord 
					&& touchPos.y < letterWidth + yCoord)) {
				usedLetters[k] = true;
				// The slot records its source tile, so answerEvent and deleteLetters can show the
				// tile again.
				for(int l = 0; l < answer.length; l++) {
					if(answer[l] == '\0') {
						answer[l] = lettersArray[k];
						usedLettersInd[l] = k;
						answerTexture.get(l).dispose();
						answerTexture.set(l, new Texture(Gdx.files.internal("Blue/letter_"+answer[l]+".png")));
						qtUsedLetters++;
						if(sound) clickSound1.play();
						break;
					}
				}
			}
			i++;
			k++;
		}
	}
	
	/**
	 * Slot i spans x from answerLeftCoord + i*(answerWidth+3) and y from 200 to 200+answerWidth. A
	 * tap empties the slot only if it holds a letter that the hint did not place.
	 */
	public void answerEvent() {
		int i = 0;
		for(Texture temp : answerTexture) {
			if((touchPos.x >= answerLeftCoord + i*(answerWidth+3) && touchPos.x <= answerLeftCoord + i*(answerWidth+3) + answerWidth
					&& touchPos.y > 200 && touchPos.y < answerWidth + 200) && answer[i] != '\0' && !isUsedLettersHelpInd[i]) {
					answer[i] = '\0';
					answerTexture.get(i).dispose();
					answerTexture.set(i, new Texture(Gdx.files.internal("Blue/letter.png")));
					usedLetters[usedLettersInd[i]] = false;
					qtUsedLetters--;
					if(sound) clickSound2.play();
					break;
			}
			i++;
		}
	}
	
	public void menuEvent() {
		if(touchPos.x > 110 && touchPos.x < 400 && touchPos.y > 350 && touchPos.y < 430)
		{
			state = 1;
			if(sound) stateSound.play();
		}
		if(touchPos.x > 110 && touchPos.x < 400 && touchPos.y > 277 && touchPos.y < 327)
		{
			sound = !sound;
			if(sound) soundOfSound.play();
		}
	}
	
	
	public void gameEvents() {
		
			if(Gdx.input.justTouched()){
				touchPos.set(Gdx.input.getX(),Gdx.input.getY(), 0);
				// unproject turns screen pixels into the camera's 480x800 world, with y pointing
				// up, so the touch uses the same coordinates as the drawing.
				camera.unproject(touchPos);
				if(state == 0) {
					menuEvent();
				} else if(state == 1) {
					if(bonusTime ) {
						if((touchPos.x > 40 && touchPos.x < 440 && touchPos.y > 200 && touchPos.y < 300) ) {
							bonusTime = false;
							if(sound && !bonusTime) stateSound.play();
						}
					} else {
						//check for letters in answer
						if(qtUsedLetters < answer.length) lettersEvent();
						//check for letters in lettersButton
						if(qtUsedLetters > 0) answerEvent();
						//back to menu
						if(touchPos.x > 0 && touchPos.x < 60 && touchPos.y > 740 && touchPos.y < 800) {
							state = 0; 
							if(sound) stateSound.play();
						}
						//Helpe1
						if(touchPos.y > 340 && touchPos.y < 400) {
							// The letter-removal help costs 5 and works once per level;
							// usedLettersHelp is reset by setNewLvlParam.
							if(touchPos.x < 67 && !usedLettersHelp && money >= 5) { 
								money -= 5;
								prefs.putInteger("money", money);
								prefs.flush();
								usedLettersHelp = true; 
								deleteLetters();
								if(sound) clickSound2.play();
							}
							//Helpe2 (one right letter for answer)
							if(touchPos.x > 420 && money >= 2) {
								money -= 2;
								prefs.putInteger("money", money);
								prefs.flush();
								for(int l = 0; l < answer.length; l++) {
									if(answer[l] != currentName.charAt(l)) {
										boolean freeTile = false;
										for(int k = 0; k < 14; k++)
											if(lettersArray[k] == currentName.charAt(l) && !usedLetters[k]) freeTile = true;
										// If that cell holds a wrong letter, or no tile with its letter
										// is free, every unlocked wrong letter is cleared first, so a
										// matching tile is free to consume and the
										// increment below keeps qtUsedLetters in step.
										if(answer[l] != '\0' || !freeTile) {
											for(int k = 0; k < answer.length; k++) {
												if(answer[k] != '\0' && !isUsedLettersHelpInd[k] && answer[k]!=currentName.charAt(k)) {
													answer[k] = '\0';
													answerTexture.get(k).dispose();
													answerTexture.set(k, new Texture(Gdx.files.internal("Blue/letter.png")));
													usedLetters[usedLettersInd[k]] = false;
													qtUsedLetters--;
												}
											}	
										}
										answer[l] = currentName.charAt(l);
										answerTexture.get(l).dispose();
										answerTexture.set(l, new Texture(Gdx.files.internal("Blue/letter_"+answer[l]+".png")));
										qtUsedLetters++;
										if(sound) clickSound1.play();
										// Hides the first visible tile with that letter and locks
										// the slot, so the letter cannot be tapped out again.
										for(int k = 0; k < 14; k++)
											if(answer[l] == lettersArray[k] && !usedLetters[k]) {
												usedLetters[k] = true;
												answerLetters[k] = false;
												isUsedLettersHelpInd[l] = true;
												break;
											}
										break;
									}
								}
							}
						}
						//left and right buttons
						if(touchPos.y > 480 && touchPos.y < 550) {
							// The arrows move only between level 1 and maxPassedLVL. delete runs
							// first so the old level's textures are released before the new ones
							// load.
							if(touchPos.x < 80 && LVL > 1) {
								if(sound) stateSound.play();
								LVL--;
								delete();
								setNewLvlParam();
							}
							if(touchPos.x > 410 && LVL < maxPassedLVL) {
								if(sound) stateSound.play();
								LVL++;
								delete();
								setNewLvlParam();
							}
						}
					}
				} else if(state ==2) {
					// On the final screen, any tap returns to the menu.
					state = 0;
				}
			}
	}
	
	/**
	 * Releases the picture and all per-level letter textures; setNewLvlParam replaces the vectors
	 * themselves.
	 */
	public void delete(){
		currentImg.dispose();
		for(Texture temp : answerTexture) temp.dispose();
		for(Texture temp : lettersTexture) temp.dispose();
	}
	
	public void setNewLvlParam(){
		try {
			XmlReader xmlReader = new XmlReader();
			// levels.xml is parsed again on every level change; the text of element lvl_<LVL> is
			// the name to guess.
			XmlReader.Element root = xmlReader.parse(Gdx.files.internal("levels.xml"));
			XmlReader.Element xml_parse = root.getChildByName("lvl_"+LVL);
			currentName = xml_parse.getText();
			currentImg = new Texture(Gdx.files.internal("fighters/"+LVL+".jpg"));
			answerTexture = new Vector<Texture>();
			lettersTexture = new Vector<Texture>();
			isUsedLettersHelpInd = new boolean[currentName.length()];
			answerLetters = new boolean[14];
			lettersArray = new char[14];
			usedLetters = new boolean[14];
			usedLettersInd = new int[currentName.length()];
			answer = new char[currentName.length()];
			usedLettersHelp = false;
			qtUsedLetters = 0;
			letterWidth = 60;
			// Slot layout depends on the name's length. For example, a name of 6 letters gets
			// 45-pixel slots from x=90, so its row ends at 90 + 6*48 - 3 = 375.
			if(currentName.length() <= 3) {
				answerLeftCoord = 140;
				answerWidth = 50;
			} else if(currentName.length() <= 4) {
				answerLeftCoord = 130;
				answerWidth = 50;
			} else if(currentName.length() <= 5) {
				answerLeftCoord = 120;
				answerWidth = 45;
			} else if(currentName.length() <= 6) {
				answerLeftCoord = 90;
				answerWidth = 45;
			} else if(currentName.length() <= 7) {
				answerLeftCoord = 75;
				answerWidth = 45;
			} else if(currentName.length() <= 8) {
				answerLeftCoord = 50;
				answerWidth = 45;
			} else if(currentName.length() <= 9) {
				answerLeftCoord = 40;
				answerWidth = 42;
			} else if(currentName.length() <= 10) {
				answerLeftCoord = 20;
				answerWidth = 40;
			} else if(currentName.length() <= 11) {
				answerLeftCoord = 15;
				answerWidth = 37;
			} else {
				answerLeftCoord = 2;
				answerWidth = 37;
			}
			setLettersTexture();
			setAnswer();
		} catch (SerializationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty slots hold '\0', which never matches a letter, so any unfilled answer returns false.
	 */
	public boolean checkAnswer() {
		for(int i = 0; i < currentName.length(); i++)
			if(answer[i] != currentName.charAt(i)) return false;
		return true;
	}
	
	@Override
	public void create () {
		
		batch = new SpriteBatch();
		camera = new OrthographicCamera();
		// The world is fixed at 480x800 with the origin at the bottom left, and every hard-coded
		// coordinate assumes this.
		camera.setToOrtho(false, 480, 800);
		touchPos = new Vector3();
		font = new BitmapFont();
		font.getData().setScale(2,2);
		alphabit = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		random = new Random();
		
		game_bg = new Texture(Gdx.files.internal("textures/game_bg.png"));
		menu_bg = new Texture(Gdx.files.internal("textures/menu_bg.png"));
		sound_off = new Texture(Gdx.files.internal("textures/sound_off.png"));
		fon = new Texture(Gdx.files.internal("textures/fon.png"));
		bonus = new Texture(Gdx.files.internal("textures/bonus.png"));
		help1 = new Texture(Gdx.files.internal("textures/help1.png"));
		help2 = new Texture(Gdx.files.internal("textures/help2.png"));
		left = new Texture(Gdx.files.internal("textures/left.png")); //larrow
		right = new Texture(Gdx.files.internal("textures/right.png")); //rarrow
		final_bg = new Texture(Gdx.files.internal("textures/final.png"));
		
		clickSound1 = Gdx.audio.newSound(Gdx.files.internal("sounds/click1.wav"));
		clickSound2 = Gdx.audio.newSound(Gdx.files.internal("sounds/click2.wav"));
		stateSound = Gdx.audio.newSound(Gdx.files.internal("sounds/button-46.wav"));
		soundOfSound = Gdx.audio.newSound(Gdx.files.internal("sounds/button-16.wav"));
		
		prefs = Gdx.app.getPreferences("mma");
		// On first run, progress starts at level 1 and money at 15, and both are saved at once.
		if(!prefs.contains("lvl")) {
			prefs.putInteger("lvl", 1);
			prefs.flush();
			maxPassedLVL = 1;
		} else {
			maxPassedLVL = prefs.getInteger("lvl");
		}
		// Play resumes at the highest level reached.
		LVL = maxPassedLVL;
		if(!prefs.contains("money")) {
			prefs.putInteger("money",15);
			prefs.flush();
			money = 15;
		} else {
			money = prefs.getInteger("money");
		}
		state = 0;
		sound = true;
		maxLVL = 100;
		setNewLvlParam();
	}

	@Override
	public void render () {
		Gdx.gl.glClearColor(0.15f, 0.68f, 0.68f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		if(state == 0) {
			batch.draw(menu_bg, 0, 0, 480, 800);
			
			if(!sound) batch.draw(sound_off, 125, 297);
			
		} else if(state == 1) {
			batch.draw(game_bg, 0, 0,480,800);
			
			// Centres the picture horizontally and places its top edge 140 pixels below the top of
			// the screen.
			batch.draw(currentImg, (480-currentImg.getWidth()) / 2 , 800 - currentImg.getHeight() - 140);
			
			font.draw(batch, "LEVEL "+LVL, 195, 715);
			
			font.draw(batch, "$ "+money, 385, 785);
			
			drawLetters();
			
			drawAnswer();
			
			// Help icons appear only when the player can pay, matching the costs of 2 and 5
			// checked in gameEvents.
			if(money >= 2) {
				batch.draw(help2, 425, 340);
				if(money >= 5) 
					batch.draw(help1, 5, 340);
			}
			
			if(LVL > 1)  batch.draw(left, 10, 490);
			if(LVL < maxPassedLVL) batch.draw(right, 430, 490);
			
			if(bonusTime) {
				batch.draw(fon, 0, 0,480, 800);
				batch.draw(bonus, 30, 190);
			}
			
		} else if(state == 2)
		{
			batch.draw(final_bg, 0, 0, 480, 800);
		}
		batch.end();
		// Input is handled after drawing, so a change of state is shown on the next frame.
		gameEvents();
		
		// Finishing level 10 with maxPassedLVL 10 makes LVL 11: 11 % 10 == 1 and 11 > 10, so the
		// bonus adds 5, then maxPassedLVL becomes 11 and is saved. Replaying an older level pays
		// no bonus. Finishing level 100 makes LVL 101, which shows the final screen and resets LVL
		// to 0, so neither later check fires.
		if(state == 1 && checkAnswer()) {
			if(sound) stateSound.play();
			LVL++;
			if(LVL != maxLVL + 1) {
				delete();
				setNewLvlParam();
			} else {
				state=2;
				LVL = 0;
				maxPassedLVL = maxLVL;
				prefs.putInteger("lvl", maxPassedLVL);
				prefs.flush();
			}
			if((LVL % 10 == 1) && (LVL > maxPassedLVL)) { 
				bonusTime = true;
				money+=5;
				prefs.putInteger("money", money);
				prefs.flush();
			}
			if(LVL > maxPassedLVL) {
				maxPassedLVL++;
				prefs.putInteger("lvl", maxPassedLVL);
				prefs.flush();
			}
		}
				
	}
	
	@Override
	public void dispose () {
		super.dispose();
		font.dispose();
		img.dispose();
		sound_off.dispose();
		fon.dispose();
		bonus.dispose();
    	menu_bg.dispose();
    	game_bg.dispose();
    	help1.dispose();
    	help2.dispose();
    	left.dispose();
    	right.dispose();
    	final_bg.dispose();
    	clickSound1.dispose(); 
    	clickSound2.dispose(); 
    	stateSound.dispose(); 
    	soundOfSound.dispose(); 
    	// Per-level textures are released through delete, after the shared assets.
    	delete();
	}
}
