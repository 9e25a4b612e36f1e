/*
 * Keeps one shared ListenerController in a static field and carries a BookInfo on it, so code
 * holding the same instance can read back a book stored elsewhere.
 */
package cn.com.calnovan;

import cn.com.eomdou.domain.BookInfo;

public class ListenerController {
	public static ListenerController controller;
	public BookInfo bookinfo;
	/**
	 * Builds the instance on the first call, then returns that same object until setController
	 * replaces it.
	 */
	public static ListenerController getInstance() {
		if (controller!=null) {
			return controller;
		}else {
			controller =new ListenerController();
			return controller;
		}
	}
	public static ListenerController getController() {
		return controller;
	}
	public static void setController(ListenerController controller) {
		ListenerController.controller = controller;
	}
	public BookInfo getBookinfo() {
		return bookinfo;
	}
	public void setBookinfo(BookInfo bookinfo) {
		this.bookinfo = bookinfo;
	}

	
}
