package cn.com.eomdou.util;

public class Constants {
	public static final String CALMERA_URL = "http://books.example";
	// dictionary look-up
	public static final String CALMERA_CIBAURL = "http://dict.example/api/dictionary.php";
	public static final String CALMERA_CIBAKET = "CALMERA_DICT_KEY";

	// lesson types: 1 read, 2 listen, 3 speak
	public static final String CALMERA_TYPE_READ = "1";
	public static final String CALMERA_TYPE_LISTEN = "2";
	public static final String CALMERA_TYPE_SPEAK = "3";

	// lesson learning states
	public static final int CALMERA_CLASS_STATE_NOT_LEAREN = 1;
	public static final int CALMERA_CLASS_STATE_LEARENING = 2;
	public static final int CALMERA_CLASS_STATE_LEARENED = 3;

	// lesson download states; 0 is the default of a new row
	public static final int CALMERA_CLASS_DOWNLOAD_STATE_NOT_DOWNLOAD = 0;
	public static final int CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING = 1;
	public static final int CALMERA_CLASS_DOWNLOAD_STATE_WAIT = 2;
	public static final int CALMERA_CLASS_DOWNLOAD_STATE_PAUSE = 3;
	public static final int CALMERA_CLASS_DOWNLOAD_STATE_ALREADY_DOWNLOAD = 4;

	// word level 2 = remembered; last "9" = in the new-word book
	public static final int CALMERA_WORD_ALREADY_LEARNED = 2;
	public static final String CALMERA_WORD_ALREADY_ADD = "9";
}
