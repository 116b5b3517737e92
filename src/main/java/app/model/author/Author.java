/*
 * Carries only an author's name as a public field.
 */
package app.model.author;

/**
 * 作者信息
 */
public class Author {
    
    public String name;
}
