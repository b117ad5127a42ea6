/*
 * Mutable data holder for six String values, each reached through a getter and setter pair.
 * Getters return the stored reference unchanged. Setters store whatever they are given, with no
 * validation, trimming or conversion.
 */
package nikhil.socialholic.Model;

/**
 * Every field starts as null, so a getter returns null until its matching setter has run.
 */
public class Caption {
    private String caption_day;
    private String category_name;
    private String category_image;
    private String caption;
    private String caption_image;
    private String caption_day_image;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption_image() {
        return caption_image;
    }

    public void setCaption_image(String caption_image) {
        this.caption_image = caption_image;
    }

    public String getCaption_day() {
        return caption_day;
    }

    public void setCaption_day(String caption_day) {
        this.caption_day = caption_day;
    }

    public String getCaption_day_image() {
        return caption_day_image;
    }

    /**
     * Like every setter here, this accepts null and overwrites any earlier value.
     */
    public void setCaption_day_image(String caption_day_image) {
        this.caption_day_image = caption_day_image;
    }
}
