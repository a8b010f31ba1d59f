package de.eq3.lib.webui;

/**
 * Settings of the web pages, such as the folder of the page templates.
 */
public class WebUiConfiguration {

    /**
     * This is one shared instance, and templatePath stays null until setTemplatePath is called.
     */
    private static final WebUiConfiguration instance = new WebUiConfiguration();

    private String templatePath;

    public static WebUiConfiguration getInstance() {
        return instance;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }
}
