/*
 * Groups fixed configuration values as static constants: a developer-mode flag in Config, two
 * string keys in Extra and a list of image URLs in IMAGES. The outer class is final, so it cannot
 * be subclassed, and it acts only as a namespace for these values. Every value is set once when
 * its class loads, and nothing in this class assigns to any of them again.
 */
package com.jalmerio.widget;

/**
 * Constants for image urls and configs
 * 
 */
public final class Constants {

	public static class Config {

		/**
		 * A compile-time constant false; javac copies its value into each class that reads it, so
		 * changing it means recompiling those classes too.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}

	/**
	 * Both keys share one package-style prefix and differ only in their last segment; as
	 * compile-time constants their text is likewise copied into each class that uses them.
	 */
	public static class Extra {
		public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	}

	/**
	 * Sixty-two image URLs on a single server, ordered by the next-to-last path segment and,
	 * within each group, by a file number counting up from 1; the group whose segment value is n
	 * holds n files, so the group for 3 lists 1.jpg, 2.jpg and 3.jpg. The final modifier fixes
	 * only the array reference, not its elements.
	 */
	public static final String[] IMAGES = new String[] 
			{
			"http://192.168.1.100:8080/jm/upload/zj/11/7/1/1.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/2/1.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/2/2.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/3/1.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/3/2.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/3/3.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/5/1.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/5/2.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/5/3.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/5/4.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/5/5.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/6/1.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/6/2.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/6/3.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/6/4.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/6/5.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/6/6.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/7/1.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/7/2.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/7/3.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/7/4.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/7/5.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/7/6.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/7/7.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/8/1.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/8/2.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/8/3.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/8/4.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/8/5.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/8/6.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/8/7.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/8/8.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/9/1.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/9/2.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/9/3.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/9/4.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/9/5.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/9/6.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/9/7.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/9/8.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/9/9.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/10/1.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/10/2.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/10/3.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/10/4.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/10/5.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/10/6.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/10/7.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/10/8.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/10/9.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/10/10.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/11/1.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/11/2.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/11/3.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/11/4.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/11/5.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/11/6.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/11/7.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/11/8.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/11/9.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/11/10.jpg",
			"http://192.168.1.100:8080/jm/upload/zj/11/7/11/11.jpg"
			};

	/**
	 * Private and empty, so no instance of Constants can be created from outside the class.
	 */
	private Constants() {
	}
}
