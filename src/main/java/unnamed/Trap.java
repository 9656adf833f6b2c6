package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map object whose type is returned once any one of its mission conditions holds.
 */
public final class Trap extends Animation
{
	public byte		kind		= 0;
	/**
	 * Triples of mission index, required value and trigger value; the first matching triple wins.
	 */
	public int[]	triggerData	= null;

	public Trap(String sorceName,int id){
		super ( sorceName,id);
	}

	/**
	 * Returns type on the first match after storing its trigger value, or -1 when none match.
	 */
	public final int checkTrigger()
	{
		for ( int i = 0; i < triggerData.length; i += 3 ){
			if ( GameScreen.missionData[triggerData[i] ] != triggerData[i + 1] )
				continue;
			Player.triggerValue = triggerData[i + 2];
			System.out.println( Player.triggerValue );
			return type;
		}
		return -1;
	}
	public final void setPosition(int x,int y){
		posX = x;
		posY = y;
	}
	public final boolean checkOnScreen(){//检测是否在屏幕显示范围内
		if ( enabled ){
			screenX = this.posX + Camera.scrollX - Camera.cameraTileX * 24;
			screenY = this.posY + Camera.scrollY - Camera.cameraTileY * 24;
			// Uses a 32-pixel margin, wider than the 2 pixels units use.
			if ( screenX > -32 && screenX < Screen.width + 32 && screenY > -32 && screenY < Screen.height + 32 ){
				onScreen = true;
				return true;
			}
		}
		onScreen = false;
		return false;
	}
	public final void move(int direction, int step){
		switch ( direction ){
		case 0://上 
		{
			posY -= step;
			return;
			}
		case 1://下
		{
			posY += step;
			return;
			}
		case 2://左 
		{
			posX -= step;
			return;
			}
		case 3://右
		{
			posX += step;
			return;
			}
		}
	}
	public final void paint( Graphics g )
	{
		// The animation only changes on tick 10, following the mission flag named in
		// triggerData[0].
		if ( tick == 10 ){
			if ( GameScreen.missionData[triggerData[0]] == 0 )
			{
				if ( animState != 0 )
					setAnimState( 0 );
			}
			else if ( animState != 1 )
				setAnimState( 2 );
		}
		super.paint( g );
	}
}
