/*
 * Plain data holder for a draft: title, body text, author, and lists of image, tag and file
 * strings.
 */
package app.model.data;

import java.util.List;

public class ContentDraft {
        public String title;
        public String content;
        public List<String> images;
        public List<String> tags;
        public String author;
    public List<String> files;
    }
