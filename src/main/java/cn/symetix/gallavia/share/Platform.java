/*
 * Holds one share target's name, icon and label resource ids, and resolves its type from the name.
 */
package cn.symetix.gallavia.share;

public class Platform {
	public int iconId;
	public int textId;
	public String name;

	public Platform(String name){ this.name = name;}

	public String getName(){
		return name;
	}

	public PlatformBaseView.SharePlatformType getType(){
		return PlatformBaseView.SharePlatformType.getType(name);
	}
}
