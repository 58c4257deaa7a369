/*
 * Mutable record of one notice, holding a numeric id plus title, content, link, read flag and
 * registration date strings. It is filled either field by field through setters or all at once
 * through the full constructor, and toString gives a debug dump of every field.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata;

public class Notice {
	private int id;
	private String title;
	private String content;
	private String url;
	private String readYn;
	/**
	 * regDate, regSelectDate and regSelectTime are set separately and never derived from one
	 * another, so the caller must keep them consistent.
	 */
	private String regDate;
    private String regSelectDate;
    private String regSelectTime;

	/**
	 * Leaves id at 0 and every string null until the setters run.
	 */
	public Notice() {
	}



	public String getContent() {
		return content;
	}

    public int getId() {
        return id;
    }

    public String getReadYn() {
		return readYn;
	}

    public String getRegDate() {
        return regDate;
    }

    public String getRegSelectDate() {
        return regSelectDate;
    }

    public String getRegSelectTime() {
        return regSelectTime;
    }

    public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setContent(String content) {
		this.content = content;
	}

    public void setId(int id) {
		this.id = id;
	}

    public void setReadYn(String readYn) {
        this.readYn = readYn;
    }

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

    public void setRegSelectDate(String regSelectDate) {
        this.regSelectDate = regSelectDate;
    }

    public void setRegSelectTime(String regSelectTime) {
        this.regSelectTime = regSelectTime;
    }

    public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}



	@Override
	public String toString() {
		// Each string is wrapped in single quotes, so an unset one prints as 'null', for example
		// title='null'.
		return "NoticeVo{" + "id=" + id + ", title='" + title + '\'' + ", content='" + content + '\'' + ", url='" + url + '\'' + ", readYn='"
				+ readYn + '\'' + ", regDate='" + regDate + '\'' + ", regSelectDate='" + regSelectDate + '\'' + ", regSelectTime='" + regSelectTime
				+ '\'' + '}';
	}

    /**
     * Arguments follow the field order. All but id are Strings, so swapping two of them still
     * compiles and shows up only in the stored values.
     */
    public Notice(int id, String title, String content, String url, String readYn, String regDate, String regSelectDate, String regSelectTime) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.url = url;
        this.readYn = readYn;
        this.regDate = regDate;
        this.regSelectDate = regSelectDate;
        this.regSelectTime = regSelectTime;
    }
}
