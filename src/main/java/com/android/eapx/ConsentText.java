/*
 * Holds eleven separate strings for one consent screen and has no logic of its own. Any package
 * can read them through the public getters, but the setters have package access, so only code
 * inside com.android.eapx can fill or change a value.
 */
package com.android.eapx;

/**
 * The texts of a consent screen, as ConsentTextBuilder fills them.
 */
public class ConsentText {
    /**
     * Each field starts null and stays null until its setter runs, and no getter falls back to a
     * default, so a screen built without a given text reads null for it, not an empty string.
     */
    private String header;
    private String subheader;
    private String caption;
    private String label;
    private String title;
    private String subtitle;
    private String message;
    private String note;
    private String body;
    private String footerText;
    private String link;

    public String getHeader() { return header; }
    void setHeader(String value) { header = value; }
    public String getSubheader() { return subheader; }
    void setSubheader(String value) { subheader = value; }
    public String getCaption() { return caption; }
    void setCaption(String value) { caption = value; }
    public String getLabel() { return label; }
    void setLabel(String value) { label = value; }
    public String getTitle() { return title; }
    void setTitle(String value) { title = value; }
    public String getSubtitle() { return subtitle; }
    void setSubtitle(String value) { subtitle = value; }
    public String getMessage() { return message; }
    void setMessage(String value) { message = value; }
    public String getNote() { return note; }
    void setNote(String value) { note = value; }
    public String getBody() { return body; }
    void setBody(String value) { body = value; }
    public String getFooterText() { return footerText; }
    void setFooterText(String value) { footerText = value; }
    public String getLink() { return link; }
    void setLink(String value) { link = value; }
}
