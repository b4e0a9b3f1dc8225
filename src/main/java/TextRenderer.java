import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Renders text with the bitmap fonts.
public final class TextRenderer {

	// Game texts, looked up by index
	private static final String[] MESSAGES = {
		"english", "give us the money!", "come on! there is a~vampire following us.",
		"we're out, but~we'll kill them first.", "help me!", "monday", "tuesday", "wednesday", "thursday", "friday",
		"saturday", "sunday",
		"4: move left~~6: move right~~8: duck / go downstairs~~2: jump / go upstairs~~5: attack / shoot~~7/9: slide~~1/3: side jump~~0: change character",
		"7 days~of~terror",
		"programmers:~~alex marin~[-cobalt-]~~sergio lago~[-nova-]~~pedro varela~[-circuit-]~~~~graphic artist:~~luis prado~[-sketch-]~~~~music:~~marco vidal~~~~programmers manager:~~hugo serrano~[-pilot-]~~~~creative director:~~raul ferrer~[-spark-]~~~~project manager:~~david molina~[-orbit-]~~~~information and~support:~~help@publisher.example",
		"www.nightfall.example", "7 days of terror~~copyright(c) 2005~nightfall games", "continue", "start", "sound",
		"help", "credits", "exit", "continue", "leave", "sound on", "sound off", "", "", "you use the stakes!",
		"it's the only way~to get rid of them.", "we'll~need weapons.", "we will get them~at the cop station.",
		"later...", "Well done", "you have been killed!",
		"in the morning,~the first~zombies appeared.~At midday,~thugs and crooks take~on the the street and~then you decided to go out~and protect people.",
		"after escaping from~vampires during the night,~you decide to look for~a safe place.~at the street,~zombies ambush you.",
		"at dawn,~you enter the cop station.~the vampire has turned~all the cops into~zombies.",
		"after the night~you go to look for ~the rest of the vampires.~when you have killed~them all you will have~saved the city.",
		"next day~the vampire's leader~sends you his hordes~to attack the prison~and whack you all.",
		"after some rest,~you go down to~the subway to slay~the vampires that~hide in there.",
		"on sunday,~you find the leader at~the sewer. to defeat,~the enemy you must kill.", "", "",
		"i can't believe it!~he has got up!", "it's a vampire!~you can't kill him!", "a vampire?",
		"let's get out from here!", "I\u2019ve never ran away.~I won\u2019t let you",
		"take anything~from this house.", "so, you were the one", "chasing them.", "you should be~dead.",
		"it's late~human.", "you're~infected,", "give up and be one", "of our offspring.", "don't dream about it,",
		"maybe you are~still alive,", "i'll find~the way.", "the master will~be awaiting you.",
		"the call will be~in 7 days.", "see you then... brother.", "you have finished the day.~~congratulations",
		"the forces of evil ~have prevailed this time~~will you let this happen?",
		"the vampire~is at the cop station!", "the cops~can't handle him.", "we must~help them!",
		"if they can't~defeat him...", "...neither~can we.", "yes, we can.~we have stakes.", "be careful...",
		"...they are all~zombies now.", "how can we~heal them?", "when the~vampire is dead...",
		"...zombies~will disappear.", "he controls them.", "we've done it!",
		"there're still zombies~on the street!", "there must be more~ than one vampire.", "we'll rest here...",
		"we'll look for him~tomorrow.", "the vampires~have got a leader", "but~where is he?", "we~must find out...",
		"... we are all~infected.", "on sunday~we will be zombies.", "at last! another~survivor!",
		"stop! you~must come to...", "... the quarantine~prison.", "but we are~saving the city!",
		"if you try to resist~i will kill you!", "they have sent~all their forces!",
		"i\u2019m not impressed, more~of them will be killed!", "the zombies~are withdrawing!", "we have won!",
		"were there more~vampires?", "yes, they are~trapped...", "... in the subways.", "and, if we~lose?",
		"tomorrow we will all~be vampires.", "where's~the leader?", "he has run away~through the sewer!",
		"that's where~they hide.", "we'll sneak in tomorrow.~it shall be...", "...the end of~the epidemy.",
		"it's our~last chance", "if we don't~succeed today...", "... we will all be~vampires.",
		"we'll kill~the master.", "you can be sure,~bro.", "the zombies~are dying!", "we are healed!",
		"the city is safe", "by now...", "5: punch enemy", "take the stick~for a better defence",
		"8: avoid~the bat", "5 several times~to get free", "0: change~character",
		"use the stake~to kill the zombies", "5 upon the zombie~to use the stake", "2 to climb",
		"1, 2 or 3 to jump", "2 near the stairs~to hold on", "7,9,8,2 to avoid~the bats", "0: change character",
		"2 to go up~using the elevator", "congratulations!.~~the world~has been saved.", "the end",
		"~~type~~syadneves~~~at:~~www.nightfall.example~~to discover some tricks~about the game",
		"thanks to~~our girlfriends~and families for~~their patience~and trust"
	};

	// Font chars (text messages)
	private static final char[] GLYPHS = {
		// Letters
		'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'ñ', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
		// Numbers
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		// Graphic symbols
		'á', 'é', 'í', 'ó', 'ú', 'à', 'è', 'ì', 'ò', 'ù', 'â', 'ê', 'î', 'ô', 'û', '.', ',', ';', ':', '_', '-', '(', ')', '{', '}', '[', ']', '<', '>', '+', '-', '/', '*', '=', '!', '¡', '¿', '?', '$', '%', '&', '#', '@', '"'};

	// Fonts (and their parameters)
	private static Image currentFont;
	private static Image largeFont;
	private static Image smallFont;
	/**
	 * Overwritten on every drawText call to match the selected font.
	 */
	private static int glyphCount;
	private static int glyphsPerRow;
	private static int glyphWidth;
	private static int glyphHeight;

	// Text parameters
	private static int textLength;
	/**
	 * Shared buffer read by drawLine; it holds the lowercased text of the drawText call in
	 * progress.
	 */
	private static char[] textChars;

	// Both clip boundaries
	private static int clipLeft;
	private static int clipTop;
	private static int clipRight;
	private static int clipBottom;

	/**
	 * An index outside MESSAGES throws ArrayIndexOutOfBoundsException.
	 */
	public static final String getMessage(int index) {
		return MESSAGES[index];
	}

	/**
	 * Must run before drawText; until then both font fields are null.
	 */
	public static final void loadFonts() throws Exception {
		// Load font images
		largeFont = Image.createImage("/FontBig.png");
		smallFont = Image.createImage("/FontSmall.png");
	}

	/**
	 * The arguments are passed on in order as x, y, horizontal justification, vertical alignment
	 * and font index, with the text of MESSAGES[index].
	 */
	public static final void drawMessage(Graphics graphics, int textX, int textY, int textJustification, int textAlign, int fontIndex, int index) {
		TextRenderer.drawText(graphics, textX, textY, textJustification, textAlign, fontIndex, TextRenderer.getMessage(index));
	}

	/**
	 * Text is split into lines at '~'. Justification 4 centres each line on textX, 1 ends it at
	 * textX, any other value starts it there. textAlign 4 centres the block on textY, 3 ends it
	 * there, any other value starts it there. Font 0 is the large font, anything else the small
	 * one. On return the clip covers the full screen, not the caller's clip.
	 */
	public static final void drawText(Graphics graphics, int textX, int textY, int textJustification, int textAlign, int fontIndex, String text) {
		// Stop if the message is empty
		if (text == null || text.length() == 0) {
			return;
		}

		// Store text to be used
		textChars = text.toLowerCase().toCharArray();
		// Lowercasing is needed because GLYPHS holds no capitals; a capital would otherwise draw
		// nothing.
		textLength = textChars.length;

		// Select font and load parameters
		if (fontIndex == 0) {
			currentFont = largeFont;
			// Only the first 36 GLYPHS entries exist in the large font, 9 per row, so it has 4
			// rows of 14x14 cells. Characters past that are not found and draw nothing.
			glyphCount = 36;
			glyphsPerRow = 9;
			glyphWidth = 14;
			glyphHeight = 14;
		} else {
			currentFont = smallFont;
			// 81 glyphs at 41 per row give 2 rows of 5x9 cells, covering all of GLYPHS.
			glyphCount = 81;
			glyphsPerRow = 41;
			glyphWidth = 5;
			glyphHeight = 9;
		}

		// Fill left and top boundaries
		clipLeft = graphics.getClipX();
		// The caller's clip is saved first because drawLine replaces it for each glyph; every
		// glyph clip is cut down to these saved bounds.
		clipTop = graphics.getClipY();

		// Fill right and bottom boundaries
		clipRight = clipLeft + graphics.getClipWidth();
		clipBottom = clipTop + graphics.getClipHeight();

		// Align Y
		int textYDraw = textY;

		if (textAlign == 4 || textAlign == 3) {
			// Calculate the amount of lines on this text
			int currentLine = 0;

			// Lines are the '~' count plus one when the text does not end with '~'. For example
			// "ab~~cd" gives 3 lines and "ab~" gives 1.
			for (int i = 0; i < textLength; i++) {
				if (textChars[i] == '~') {
					currentLine++;
				} else {
					if (i == textLength - 1) {
						currentLine++;
					}
				}
			}

			// With the small font, 3 lines are 27 pixels tall, so centring raises the first line
			// by 13 and bottom alignment by 27.
			if (textAlign == 4) {
				// Align Y for the block lines
				textYDraw -= (glyphHeight * currentLine) / 2;
			} else if (textAlign == 3) {
				// Align Y for the block lines
				textYDraw -= (glyphHeight * currentLine);
			}
		}

		// Print message lines
		int currentIndex = 0;
		boolean endIndex = false;

		// Lines starting below the clip are never scanned.
		while (textYDraw <= clipBottom) {
			int lineSize = 0;

			// lineSize ends at the next '~' or at the end of the text; in the second case endIndex
			// stops the outer loop after this line.
			while (textChars[currentIndex + lineSize] != '~') {
				lineSize++;

				if (currentIndex + lineSize >= textLength) {
					endIndex = true;

					break;
				}
			}

			// An empty line between two '~' draws nothing but still takes a line's height.
			if (lineSize > 0) {
				// Adjust horizontal alignment
				int textXDraw = textX;

				if (textJustification == 4) {
					// Each glyph takes glyphWidth plus 1 pixel of spacing. 5 large glyphs are 75
					// pixels wide, so centring moves left 37.
					textXDraw -= (lineSize * (glyphWidth + 1)) / 2;
				} else if (textJustification == 1) {
					textXDraw -= lineSize * (glyphWidth + 1);
				}

				// Draw the current line
				drawLine(graphics, textXDraw, textYDraw, currentIndex, lineSize);
			}

			// Set the current index to the next line
			currentIndex += lineSize + 1;

			// Move down for the next line
			textYDraw += glyphHeight;

			// End if there are no more lines, also after a '~' that ends the text
			if (endIndex || currentIndex >= textLength) {
				break;
			}
		}

		// Reset the clip to the whole screen
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * Draws lineSize characters of textChars from lineStart, clipped to the bounds saved by
	 * drawText.
	 */
	private static void drawLine(Graphics graphics, int xDraw, int yDraw, int lineStart, int lineSize) {
		// Return if we are out of bounds from top or bottom
		if (yDraw >= clipBottom || yDraw + glyphHeight <= clipTop) {
			return;
		}

		// Print line chars
		for (int i = lineStart; i < lineStart + lineSize; i++) {
			// Return if we are beyond the right bound
			if (xDraw >= clipRight) {
				break;
			}

			// Get the current character
			char chr = textChars[i];

			// Skip this letter if we are outside the left bound or if it is a space
			if (xDraw + glyphWidth <= clipLeft || chr == ' ') {
				// A space or a glyph wholly left of the clip still advances the pen by one cell.
				xDraw += glyphWidth + 1;

				continue;
			}

			// Loop through all chars until getting the right character
			for (int characterIndex = 0; characterIndex < glyphCount; characterIndex++) {
				/*
				 * We found the current character
				 */

				if (chr == GLYPHS[characterIndex]) {
					// Calculate the source position on the font image for this character
					int xSource = (characterIndex % glyphsPerRow) * glyphWidth;
					// Cells are laid out in rows of glyphsPerRow: small-font index 45 sits at
					// column 4, row 1, so the source is (20, 9). A character not among the first
					// glyphCount entries draws nothing and does not advance the pen. For the
					// repeated '-' the first match is used.
					int ySource = (characterIndex / glyphsPerRow) * glyphHeight;

					// Set temporal variables for the current draw position and dimensions
					int xTemp = xDraw;
					// The cell is clipped to the saved bounds. xDraw and yDraw stay unclipped
					// because the whole font image is drawn shifted by the source position, and
					// only the clipped cell shows.
					int widthTemp = glyphWidth;
					int yTemp = yDraw;
					int heightTemp = glyphHeight;

					// Adjust the draw position and dimensions for the current letter
					if (xTemp < clipLeft) {
						// Earlier checks ensure the cell overlaps the saved clip, so width and
						// height stay positive.
						widthTemp -= clipLeft - xTemp;

						xTemp = clipLeft;
					}

					if (xTemp + widthTemp > clipRight) {
						widthTemp -= (xTemp + widthTemp) - clipRight;
					}

					if (yTemp < clipTop) {
						heightTemp -= clipTop - yTemp;

						yTemp = clipTop;
					}

					if (yTemp + heightTemp > clipBottom) {
						heightTemp -= (yTemp + heightTemp) - clipBottom;
					}

					// Set the clip for the current letter
					graphics.setClip(xTemp, yTemp, widthTemp, heightTemp);

					// Draw the current character
					graphics.drawImage(currentFont, xDraw - xSource, yDraw - ySource, Graphics.TOP | Graphics.LEFT);

					// Reajustar la coordenada de la siguiente letra
					xDraw += glyphWidth + 1;

					// Move to the next
					break;
				}
			}
		}
	}
}
