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
	/**
	 * Highest mission value from 0 to 3 among the trigger indexes, set by GameScreen.updateProps.
	 */
	public int		maxState	= 0;
	/**
	 * A second point in world pixels kept with the prop and stored in the save.
	 */
	public int		destX		= 0;
	public int		destY		= 0;

	public Trap(String sourceName,int id){
		super ( sourceName,id);
	}

	/**
	 * Returns type on the first match after storing its trigger value, or -1 when none match.
	 */
	public final int checkTrigger()
	{
		for ( int i = 0; i < triggerData.length; i += 3 ){
			if ( GameScreen.missionData[triggerData[i] ] != triggerData[i + 1] )
				continue;
			Player.eventId = triggerData[i + 2];
			System.out.println( Player.eventId );
			return type;
		}
		return -1;
	}
	public final void setPosition(int x,int y){
		posX = x;
		posY = y;
	}
	public final boolean checkOnScreen(){//检测是否在屏幕显示范围内
		if ( active ){
			x = this.posX + Camera.offsetX - Camera.tileX * 24;
			y = this.posY + Camera.offsetY - Camera.tileY * 24;
			// Uses a 32-pixel margin, wider than the 2 pixels units use.
			if ( x > -32 && x < Screen.width + 32 && y > -32 && y < Screen.height + 32 ){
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
	public final void draw( Graphics g )
	{
		// The animation only changes on tick 10, following the mission flag named in
		// triggerData[0].
		if ( frame == 10 ){
			if ( GameScreen.missionData[triggerData[0]] == 0 )
			{
				if ( state != 0 )
					setState( 0 );
			}
			else if ( state != 2 )
				setState( 2 );
		}
		super.draw( g );
	}
}
