/*
 * Splits numbered story and ending text resources into dialogue entries and fetches other text
 * resources through GameCore.readText; the closing text is built into the code.
 */
package unnamed;

import java.util.Vector;

public final class StoryText {
	/**
	 * Each entry ends at '*'. "A,B,hello*" becomes {"A","B","hello"} when the second character is
	 * a comma; otherwise the trimmed text is one element. The next entry starts three characters
	 * after the '*', and text after the last '*' is dropped. A missing resource returns null.
	 */
	public final static String[][] loadDialogue(int level, boolean wave) {
		Vector strings = new Vector(); String script = null;
		try {
			if (wave) script = GameCore.getInstance().readText("story"+level);
			else script = GameCore.getInstance().readText("end"+level);
			int offset = 0;
			for (int i=0;i<script.length();i++) {
				if (script.charAt(i) == '*') {
					if (script.charAt(offset+1) == ',') {
						strings.addElement(new String[]{
							String.valueOf(script.charAt(offset)), 
							String.valueOf(script.charAt(offset + 2)),
							script.substring(offset+4, i).trim()
						});
					} else strings.addElement(new String[]{script.substring(offset, i).trim()});
					if (i < script.length()-1) offset = i+3;
				}
			}
			String[][] screen = new String[strings.size()][];
			for (int i=0;i<screen.length;i++) {
				String[] src = (String[])strings.elementAt(i);
				screen[i] = new String[src.length];
				for (int k=0;k<screen[i].length;k++) screen[i][k] = src[k];
			}
			return screen; 
		} catch (Exception e) {}
		return null;
	}
	public final static String getStoryIntro() { return readTextResource("story0"); }
	public final static String getHelpText() { return readTextResource("help"); }
	public final static String getCharacterText() { return readTextResource("character"); }
	public final static String getCastText() { return readTextResource("cast"); }
	private final static String readTextResource(String fileName) {
		try { return GameCore.getInstance().readText(fileName); } catch (Exception error) { error.printStackTrace(); }
		return null;
	}
	public final static String getFinalText() { return "巴罗离开王都后,将\"王国真正的继承人打倒邪恶魔法师!\"的消息传到全国,"
		+"立刻掀起风起云涌的反抗浪潮.在雷诺镇的最后邪恶势力消灭之后,"
		+"艾恩王国终于恢复往日的和平,亚斯兰即位为新王,"
		+"重新带领艾恩王国的子民,建立和平繁荣的国度."; }
}
