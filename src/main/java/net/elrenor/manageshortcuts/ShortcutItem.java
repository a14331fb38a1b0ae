/*
 * Serializable record of one shortcut: ten String fields (name, icon path, target, action,
 * subtitle, extra, package, data, category, flags) and three boolean options. Instances are built
 * either empty and filled through setters, or all at once through the full constructor.
 * ManageShortcutsActivity loads and saves lists of them and treats action as the key when
 * deleting.
 */
package net.elrenor.manageshortcuts;

import java.io.Serializable;

public class ShortcutItem implements Serializable{

	String name="";
	String iconPath="";
	String target="";
	String action="";
	String subtitle="";
	String extra="";
	String packageName="";
	String data="";
	String category="";
	String flags="";
	/**
	 * These default to false, both with the no-argument constructor and whenever a caller copies
	 * only the String fields.
	 */
	boolean removable, createOnHome, acceptable;
	/**
	 * Leaves every String as "", so getters return non-null until a setter or the full constructor
	 * is given null.
	 */
	public ShortcutItem(){}

	/**
	 * Arguments arrive in the order name, target, iconPath, which swaps target and iconPath
	 * relative to the field declarations. Both are Strings, so a swapped call still compiles and
	 * stores each value in the wrong field.
	 */
	public ShortcutItem(String name, String target, String iconPath, String action, String subtitle, String extra, String packageName, String data
		                , String category, String flags, boolean removable, boolean createOnHome, boolean acceptable) {
		this.name 			= name;
		this.target 		= target;
		this.iconPath 		= iconPath;
		this.action 		= action;
		this.subtitle 		= subtitle;
		this.extra 			= extra;
		this.packageName 	= packageName;
		this.data 			= data;
		this.category 		= category;
		this.flags 			= flags;
		this.removable 		= removable;
		this.createOnHome 	= createOnHome;
		this.acceptable  	= acceptable;
	}


	/**
	 * Returned as stored. ManageShortcutsActivity compares it with equalsIgnoreCase to find
	 * entries to delete, so actions that differ only in case are treated as the same.
	 */
	public String getAction() {
		return action;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getData() {
		return data;
	}
	public String getCategory() {
		return category;
	}
	public String getIconPath() {
		return iconPath;
	}
	public String getTarget() {
		return target;
	}

	public String getFlags() {
		return flags;
	}
	public String getName() {
		return name;
	}
	public String getExtra() {
		return extra;
	}
	public boolean isRemovable() {
		return removable;
	}
	public boolean isCreateOnHome() {
		return createOnHome;
	}
	public boolean isAcceptable() {
		return acceptable;
	}



	public void setAction(String action) {
		this.action = action;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setRemovable(boolean removable) {
		this.removable = removable;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public void setCreateOnHome(boolean createOnHome) {
		this.createOnHome = createOnHome;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public void setFlags(String flags) {
		this.flags = flags;
	}
	public void setAcceptable(boolean acceptable) {
		this.acceptable = acceptable;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}

}
