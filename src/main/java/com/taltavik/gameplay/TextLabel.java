/*
 * A block of localized text that is word-wrapped to a pixel width, cut to the lines that fit a
 * height, and drawn with horizontal and vertical alignment. The constructor and setText turn the
 * raw text into a translation key, fall back to a cached string and then "NOT FOUND", and call
 * layout. layout builds the wrapped lines and the visible line count, which the draw methods read.
 * Each label registers as a locale listener, so a language change reloads its font and
 * re-translates its raw text.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.ActionQueue;
import com.taltavik.localization.LocaleListener;
import com.taltavik.localization.Localization;

public class TextLabel implements LocaleListener {
	/**
	 * Holds every wrapped line; only the first lineCount of them are drawn.
	 */
	public ActionQueue<String> lines;
	public Position position;
	public BitmapFont font;
	public int width, height;
	public float scale, fontScale;
	public String text;
	int lineCount;
	private int horizontalAlign, verticalAlign;
	private Position anchor;
	/**
	 * The untranslated text from the constructor; setText does not change it, and language changes
	 * reuse it.
	 */
	private String rawText;
	// Padding between lines
	private int padding = 15;

	/**
	 * Used only by copy, which fills the fields itself.
	 */
	private TextLabel(){}

	public TextLabel(BitmapFont font, int width, int height, String text, float scale) {
		rawText = text;
		// The key is the text in upper case with periods removed; for example, "Play." becomes
		// "PLAY". Text whose raw form contains "version" is shown untranslated.
		this.text = Localization.translate(text.toUpperCase().replace(".", ""));
		if(rawText.contains("version"))
			this.text = text;
		if (this.text == null) {
			this.text = Localization.getCachedString(text.toUpperCase().replace(".", ""));
			if (this.text == null) this.text = "NOT FOUND";
		}

		this.font = font;
		this.width = width;
		this.height = height;
		this.scale = scale;
		fontScale = 1;
		anchor = new Position();

		setHorizontalAlign(0);
		setVerticalAlign(0);

		layout();

		Localization.addListener(this);
	}

	private ActionQueue<String> wrapText(String text) {
		// Greedy wrap on single spaces. A word joins the current line while the scaled width of
		// line plus space plus word fits width; otherwise the line is pushed and the word starts a
		// new one. If the first word alone is too wide, an empty line is pushed first.
		String[] tokens = text.split(" ");
		ActionQueue<String> lines = new ActionQueue<>();
		String line = "";
		for (String t : tokens) {
			float w = font.getStringWidth((line + " " + t)) * scale;
			if (w <= width)
				line += " " + t;
			else {
				lines.add(line.trim());
				line = t;
			}
		}
		lines.add(line.trim());
		return lines;
	}

	/**
	 * The copy shares the same position, lines and anchor objects as this label. rawText is left
	 * null, and the copy is not registered as a locale listener.
	 */
	public TextLabel copy() {
		TextLabel tl = new TextLabel();
		tl.text = text;
		tl.position = position;
		tl.font = font;
		tl.lines = lines;
		tl.fontScale = fontScale;
		tl.scale = scale;
		tl.width = width;
		tl.height = height;
		tl.lineCount = lineCount;
		tl.horizontalAlign = horizontalAlign;
		tl.verticalAlign = verticalAlign;
		tl.anchor = anchor;
		return tl;
	}

	public TextLabel setPosition(float x, float y) {
		return setPositionVector(new Position(x,y));
	}

	public TextLabel setPositionVector(Position p) {
		position = p;
		return this;
	}

	public TextLabel setVerticalAlign(int align) {
		verticalAlign = align;
		return this;
	}

	public TextLabel setHorizontalAlign(int align) {
		horizontalAlign = align;
		return this;
	}

	public void setText(String text){
		this.text = Localization.translate(text.toUpperCase().replace(".", ""));
		// When the raw text is one of the language names, the given text is shown as is rather
		// than translated.
		if(Localization.languageNames.contains(rawText))
			this.text = text;
		if(rawText.contains("version"))
			this.text = text;
		if (this.text == null) {
			this.text = Localization.getCachedString(text.toUpperCase().replace(".", ""));
			if (this.text == null) this.text = "NOT FOUND";
		}
		layout();
	}

	public void draw(PolygonSpriteBatch render) {
		drawAt(render, position.x, position.y);
	}

	public void drawAt(PolygonSpriteBatch render, float x, float y) {
		drawWithColor(render, x, y, 255, 255, 255, 255);
	}

	public void drawWithColor(PolygonSpriteBatch render, float x, float y, int r, int g, int b, int alpha) {
		// x and y are taken as the centre of the label box, so they are moved to its top-left
		// corner.
		x = x - width * 0.5f;
		y = y - height * 0.5f;

		// The row step uses scale but not fontScale, while the text itself is drawn at fontScale *
		// scale.
		float rh = (font.lineHeight + padding) * scale;
		for (int i = 0; i < lineCount; i++) {
			String line = lines.get(i);
			float px;
			// 0 = left, 1 = center, 2 = right
			switch (horizontalAlign) {
			default:
			case 0:
				px = x;
				break;
			case 1:
				px = x + (width / 2) - font.getStringWidth(line) * fontScale * scale * 0.5f;
				break;
			case 2:
				px = x + width - font.getStringWidth(line) * fontScale * scale;
				break;
			}

			float py;
			// 0 = top, 1 = center, 2 = bottom
			switch (verticalAlign) {
			case 0:
				py = y + i * rh;
				break;
			case 1:
				// Centres the block of drawn lines around the middle of the box.
				py = y + i * rh - (lineCount * rh) * 0.5f + height / 2;
				break;
			case 2:
				py = y + i * rh + height - font.getLineHeight() * fontScale * scale;
				break;
			default:
				py = y;
				break;
			}

			font.drawString(line, render, px, py, r, g, b, alpha, fontScale * scale);
		}
	}

	public void layout() {
		String[] paragraphs = text.split("\n");
		lines = new ActionQueue<>();
		for (String paragraph : paragraphs) {
			ActionQueue<String> l = wrapText(paragraph);
			for (int i = 0; i < l.size(); i++) {
				lines.add(l.get(i));
			}
		}

		// Example: height 100, lineHeight 35, padding 15 and both scales 1 give 100 / 50 = 2
		// lines; a height of 120 gives ceil(2.4) = 3. The result is then capped at the number of
		// wrapped lines.
		lineCount = (int) Math.ceil(height / ((font.lineHeight + padding) * scale * fontScale));
		lineCount = (lineCount > lines.size()) ? lines.size() : lineCount;
	}

	@Override
	public void onLanguageChanged(Localization.Language oldLang, String newLang) {
		boolean loadSmall = false;
		// Fonts named with smallON or smallOFF ask for the small variant unless oldLang is
		// English.
		if(font.name.contains("smallON") || font.name.contains("smallOFF"))
			if(oldLang != Localization.Language.english)
				loadSmall = true;
		// Labels currently showing a language name keep their font and text.
		if(!Localization.languageNames.contains(this.text)) {
			font = Localization.loadFont(oldLang, font, font.path, font.name, loadSmall);
			setText(rawText);
		}
	}
	
	
	@Override
	public Object clone() {
		return copy();
	}
}
