/*
 * Serializable record of one book: icon, name, id, description, publish time and the list of its
 * lessons as ClassInfo objects.
 */
package cn.com.eomdou.domain;

import java.io.Serializable;
import java.util.List;

public class BookInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bookIcon;
	private String bookName;
	private String bookId;
	private String description;
	private String publishTime;
	/**
	 * ClassInfo is Serializable too, so the lessons can be serialized together with the book,
	 * provided the List implementation passed in is serializable as well.
	 */
	private List<ClassInfo> classInfoList;

	public BookInfo() {
	}

	public void setBookIcon(String bookIcon) {
		this.bookIcon = bookIcon;
	}

	public String getBookIcon() {
		return bookIcon;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public List<ClassInfo> getClassInfoList() {
		return classInfoList;
	}

	public void setClassInfoList(List<ClassInfo> classInfoList) {
		this.classInfoList = classInfoList;
	}

	/**
	 * Leaves out classInfoList, so printing a book does not print every lesson; null fields print
	 * as "null".
	 */
	@Override
	public String toString() {
		return "BookInfo [bookIcon=" + bookIcon
				+ ", bookName=" + bookName
				+ ", bookId=" + bookId
				+ ", description=" + description
				+ ", publishTime=" + publishTime + "]";
	}
}
