/*
 * Holds one menu entry: the label and action string the adapter shows and tags, an icon resource
 * id where -1 means no icon, and a background colour that defaults to 0.
 */
package com.evvilin.core;

public class ActionItem {
	public String Name;
	public String Action;
	public int icon;
	public int color =0;
	public ActionItem(String name,String action,int icon)
	{
		this.Name = name;
		this.Action = action;
		this.color=0;
		this.icon = icon;
	}
	public ActionItem(String name,String action,int bg_color,int icon)
	{
		this.Name = name;
		this.Action = action;
		this.color=bg_color;
		this.icon = icon;
	}
}
