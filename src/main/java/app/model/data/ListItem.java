/*
 * Selectable list entry holding a name, title, icon URL, level and count.
 */
package app.model.data;

/** 列表选择项，描述列表选项的title、name和level */
public class ListItem {

	public String name;
	public String title;
	/** 展示图标 */
	public String url;
	/** 级别 */
	public int level;
	/** 数量 */
	public int count;

}
