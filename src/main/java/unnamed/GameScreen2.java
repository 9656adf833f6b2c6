/*
 * Runs the title menu: a staged loader, a painter, a per-tick updater and a key handler, all
 * sharing the state field and the tick, frame, rising and started animation counters. advanceLoad
 * is called repeatedly until it returns true; it loads images at step 0, spawns particles at step
 * 6 and starts music at step 16. keyPressed moves the menu cursor or switches state between the
 * menu and its settings, help, about, exit, more-games and record panels, and paint draws the
 * panel that state selects over the animated menu. Choosing start, or confirming a saved slot,
 * builds a fresh three-unit party and hands control to controller state 4; for start this happens
 * once update has counted 12 ticks.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends Screen{

	//主界面
	private static final int STATE_MAIN_MENU	= 8;
	//设置
	private static final int STATE_SET	= 3;
	//帮助
	private static final int STATE_HELP	= 4;
	//关于
	private static final int STATE_ABOUT	= 5;
	//退出
	private static final int STATE_EXIT	= 6;
	//记录
	private static final int STATE_LOAD_RECORD	= 7;
	//退出提示与更多游戏
	private static final int STATE_LOGO = 999;
	
	//主菜单背景
	private static final int IMAGE_BACKGROUND = 0;
	//OPTIONS DOWN
	private static final int IMAGE_O_D = 2;
	//选项文字
	private static final int IMAGE_TEXT = 3;
	//粒子
	private static final int IMAGE_PARTICLE = 4;
	//退出提示的标志图
	private static final int IMAGE_LOGO = 5;

	//当前状态
	private int state = 0;
	
	//所有图片
	private Image[] images = null;
	
	//帮助文字行
	private Vector helpLines = new Vector();
	
	//记录界面的子状态
	private int subState 	= 	0;
	//确认读取记录
	private static final int OK_OR_CANCEL = 2; 


	//主菜单光标位置
	private int menuIndex = 0;
	
	/**
	 * Menu item indices 0 to 6 follow the order of the row bands in the text strip, and the cursor
	 * wraps between 0 and 6 in keyPressed, so adding an item means changing those bounds too.
	 */
	private static final int ITEM_START = 0;
	
	private static final int ITEM_LOAD_RECORD = 1;
	
	private static final int ITEM_MORE_GAMES = 2;
	
	private static final int ITEM_SETTINGS = 3;
	
	private static final int ITEM_HELP = 4;
	
	private static final int ITEM_ABOUT = 5;
	
	private static final int ITEM_EXIT = 6;

	/**
	 * Message for the full-screen yes/no prompt of the record screen; it is set only when a
	 * loadable slot is chosen.
	 */
	private String prompt = "";

	/**
	 * Shared party of three units; both the new-game path in update and the record-confirm path
	 * release any previous party before building a new one.
	 */
	public static PlayerUnit[] heroes = null;
	
	//退出标志
	public boolean quitMode = false;


    //粒子
    public Particle[] sprites = new Particle[10];
    //动画帧
    public int frame = 0;
    //是否开始
    public boolean started = false;
    //菜单是否滚动
    public boolean rising = false;
    //方向
    public int dir = 1;
    //当前选中记录
    public int selectedSlot = 0;
	//当前的帮助页
	public int page = 0;
	//当前的帮助总页
	public int pageCount = 0;
	//tick
	private int tick = 0;
	/************************************************************************/
	public GameScreen2(GameController gc)
	{
		super.controller = gc;
	}
	
	//分步加载，完成时返回true
	public final boolean advanceLoad() {
		// loadStep advances by one per call except at step 16, which returns true without
		// advancing; steps with no case only count, so loading takes 17 calls.
		switch(loadStep)
		{
			case 0:{
				// update compares tick with 3 and 12, and those values are reached only after a
				// key handler resets tick to 0, so starting at 120 keeps those checks from firing
				// before any input.
				tick = 120;
				//加载图片
				loadImages();
				//进入主菜单
				state = STATE_MAIN_MENU;
			}
			break;
			// paint and update dereference every particle, so neither may run before this step.
			case 6:{
				//生成粒子
				for(int i=0;i<sprites.length;++i)
				{
					// Particles spawn in x 50..250 and y 280..320 with a negative vertical speed.
					// Draw.random takes the reversed bound pair (-2, -5) in either order.
					sprites[i] = new Particle(Draw.random(50, 250),Draw.random(280, 320), Draw.random(-3, 3), Draw.random(-2, -5), Draw.random(2, 50), Draw.nextRandom(3));
				}
			}
			break;
			case 16:{
				Screen.music.track="1.mid";
				Audio.state=0;
				// The track is set every time, but playback starts only when sound is enabled; a
				// loop count of -1 repeats it until stopped.
				if(Screen.soundOn)
				{
					//开启声音播放
					Screen.music.setLoops(-1);
					Screen.music.play();
				}
				
				//加载完成
                return true;
			}
		}
		
		loadStep++;
		return false;
	}

	private final void loadImages()
	{
		// Slots 1 and 6 to 9 stay empty; the logo in slot 5 is loaded only when the more-games or
		// quit screen opens, and it is dropped when that screen is left back to the menu.
		images = new Image[10];
		images[IMAGE_BACKGROUND] = Draw.loadImage("/mainmenu/bgUp.png");
		images[IMAGE_O_D] = null;
		images[IMAGE_TEXT] = Draw.loadImage("/mainmenu/text.png");
		images[IMAGE_PARTICLE] = Draw.loadImage("/CG/lizi2.png");
		images[IMAGE_LOGO] = null;
	}
	
	//绘制界面
	public final void paint(Graphics g) {
		
		
		//清屏
		g.setColor(0);
		// The clip is reset to the whole screen because drawWave leaves it set to a one-pixel row
		// band.
		g.setClip(0, 0, Screen.width, Screen.height);
		g.fillRect(0, 0, Screen.width, Screen.height);
		
		
		//绘制背景
		g.drawImage(images[IMAGE_BACKGROUND], 0, 0, Graphics.TOP | Graphics.LEFT);

	
        //绘制菜单文字
		if(!started&&!rising){
			//定义间隔
			final int itemSpace = 13;
			Draw.drawStrip(g, images[IMAGE_TEXT], menuIndex,Screen.centerX - 30, Screen.height - 30, 55, itemSpace);
		}
		else{
			// While an item is being started or the cursor is moving, the strip is redrawn row by
			// row with a wave offset; getTextOffset moves it 4 pixels further right while moving
			// up (dir -1).
			drawWave(g, images[IMAGE_TEXT], Screen.centerX - getTextOffset(), Screen.height - 30, 13);
		}
		//渲染粒子
		for(int i=0;i<sprites.length;++i)
		{
			sprites[i].draw(g, images[IMAGE_PARTICLE]);
		}
		Draw.resetClip(g);
		
		// The origin moves to the top-left of a 188-pixel-wide panel near the screen centre; every
		// panel below uses these local coordinates, and the translate at the end undoes it.
		g.translate(Screen.centerX - 94, Screen.centerY - 107);
		
		if(state != STATE_MAIN_MENU)
		{
			g.setClip(0, 0, 188, 220);
			
			//渲染外框底色
			g.setColor(0x00002A);
			g.fillRect(2, 2, 187, 218);
			//渲染蓝框
			g.setColor(0x00A5FF);
			g.drawRect(3, 3, 182, 214);
			g.drawRect(4, 4, 180, 212);
			//渲染深蓝底
			g.setColor(0x001D5D);
			g.fillRect(7, 7, 176, 208);
			g.setFont(Draw.font);
		
			switch(state)
			{
				// This screen translates back to screen coordinates to fill the whole display,
				// then restores the panel origin so that the final undo stays balanced.
				case STATE_LOGO:{
					//整屏绘制
					g.translate(-(Screen.centerX - 94), -(Screen.centerY - 107));
					//清屏
					g.setColor(0);
					g.setClip(0, 0, Screen.width, Screen.height);
					g.fillRect(0, 0, Screen.width, Screen.height);
					//渲染文字
					g.setColor(0xffffff);
					g.drawString("是否退出",Screen.centerX,Screen.centerY-1,Graphics.BOTTOM|Graphics.HCENTER);
					g.drawImage(images[IMAGE_LOGO], Screen.centerX, Screen.centerY, Graphics.VCENTER|Graphics.HCENTER);
					g.drawString("更多精彩游戏",Screen.centerX,Screen.centerY-Draw.font.getHeight(),Graphics.BOTTOM|Graphics.HCENTER);
					g.drawString("尽在游戏频道",Screen.centerX,Screen.centerY-(Draw.font.getHeight()>>1),Graphics.TOP|Graphics.HCENTER);
					g.drawString("wap.games.example\n",Screen.centerX,Screen.centerY+Draw.font.getHeight(),Graphics.TOP|Graphics.HCENTER);
					g.drawString("联网并退出游戏",Screen.centerX,Screen.centerY+Draw.font.getHeight()*2+(Draw.font.getHeight()>>1),Graphics.TOP|Graphics.HCENTER);
					//左右软键
					g.drawString("确定", 0, Screen.height, Graphics.BOTTOM | Graphics.LEFT);
					// The right label follows quitMode: the exit dialog sets it, and keyPressed
					// then quits on -7 instead of returning to the menu.
					g.drawString(quitMode?"退出":"返回", Screen.width, Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
					g.translate(Screen.centerX - 94, Screen.centerY - 107);
				}
				break;
				case STATE_HELP:
				case STATE_ABOUT:{
					//渲染文字
					g.setColor(0xddeeee);
					if(state==STATE_HELP)g.drawString("游戏帮助",88, 10,Graphics.TOP | Graphics.HCENTER);
					else g.drawString("游戏关于",88, 10,Graphics.TOP | Graphics.HCENTER);
					for(int i=0;i<8;++i)if(((page-1)<<3)+i<helpLines.size())	g.drawString((String)helpLines.elementAt(((page-1)<<3)+i),15, 30 + i * 20,Graphics.TOP | Graphics.LEFT);
					//页码
					g.drawString(page+"/"+pageCount, 88, 190,Graphics.TOP | Graphics.HCENTER);
				}
				break;
				case STATE_LOAD_RECORD:{
					// Three slot boxes 63 pixels apart; the three summary lines of slot i sit at y
					// 16, 35 and 54 plus i*63.
					for(int i=0;i<3;++i)
					{
						//有记录
						if(Screen.saveInfo[i][0]!=null)
						{
							g.setColor(0xddbb55);
							g.drawString(Screen.saveInfo[i][0],94, 16 + i * 63,Graphics.TOP | Graphics.HCENTER);
							g.drawString(Screen.saveInfo[i][1],94, 35 + i * 63,Graphics.TOP | Graphics.HCENTER);
							g.drawString(Screen.saveInfo[i][2],94, 54 + i * 63,Graphics.TOP | Graphics.HCENTER);
						}
						g.setColor(0x4E50A5);
						g.drawRect(16, 16 + i * 63 - 3, 156, 60);
					}
					if(subState==0)
					{
						g.setColor(0x00002A);
						// Three nested rectangles in dark, bright and box colour outline the
						// selected slot.
						g.drawRect(14, 16 + selectedSlot * 63 - 5, 160,64);
						g.setColor(0x00A5FF);
						g.drawRect(15, 16 + selectedSlot * 63 - 4, 158,62);
						g.setColor(0x4E50A5);
						g.drawRect(16, 16 + selectedSlot * 63 - 3, 156,60);
					}
					else{
						//读取记录的确认界面
						g.translate(-(Screen.centerX - 94), -(Screen.centerY - 107));
						//清屏
						g.setClip(0, 0, Screen.width, Screen.height);
						g.setColor(0xffffff);
						g.fillRect(0, 0, Screen.width, Screen.height);
						//渲染文字
						g.setColor(0x71151E);
						g.drawString(prompt, Screen.centerX, Screen.centerY, Graphics.TOP | Graphics.HCENTER);
						//左右软键
						g.drawString("是", 0, Screen.height, Graphics.BOTTOM | Graphics.LEFT);
						g.drawString("否", Screen.width, Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
						g.translate(Screen.centerX - 94, Screen.centerY - 107);
					}
				}
				break;
				case STATE_SET:{
					//渲染文字
					g.setColor(0xddeeee);
					g.drawString("游戏设置",88, 10,Graphics.TOP | Graphics.HCENTER);
					//声音开关
					g.drawString("声音:" + (Screen.soundOn ? "开" : "关"), 88, 100, Graphics.TOP | Graphics.HCENTER);
				}
				break;
				case STATE_EXIT:{
					//渲染文字
					g.setColor(0xddeeee);
					g.drawString("是否退出游戏",95, 70,Graphics.TOP | Graphics.HCENTER);
					//左右软键
					g.drawString("是", 10, 206, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString("否", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
				}
				break;
			}
		}
		g.translate( - Screen.centerX + 94, - Screen.centerY + 107);
	}
	
	private int getTextOffset()
	{
		if(rising)
		{
			if(dir==1)
			{
				return 30;
			}
			else
				return 26;
		}
		else
			return 30;
	}
	
	/**
	 * Draws the strip one pixel row at a time. Each row is clipped to a one-pixel band and shifted
	 * right by dis, so the 13 rows of the selected item bulge in a shape that moves with frame.
	 * The image is raised by menuIndex*itemSpace so that the selected item's band lands at y.
	 * While rising, the shift is doubled and signed by dir, pushing rows left when moving up.
	 */
	private void drawWave(Graphics g,Image src, int x, int y, int itemSpace)
	{
		int dis = 0;
		for(int i=0;i<itemSpace;++i)
		{
			// Example with frame=2: with i=5, 6-5+2=3 is not over 6, so dis=3. With i=0, 6-0+2=8
			// is over 6, so dis=4+0=4.
			if(6 - i + frame > 6)
				dis =  Math.abs( (6 - frame) + i );
			else
				dis = Math.abs( (6 - i  + frame) );
			if(rising)
				dis *= 2 * dir;
			//剪切
			g.setClip(0, y + i, Screen.width, 1);
			//绘制鼓包
			g.drawImage(src,x  + dis, y - menuIndex * itemSpace, Graphics.LEFT |Graphics. TOP);
		}
	}
	
	//逻辑更新
	public final void update() {
		
		//粒子运动
		for(int i=0;i<sprites.length;++i)
		{
			if(started)
			{
				sprites[i].launch();
			}
			else
			{
				sprites[i].update();
			}
		}
		
		// tick wraps to 0 past 100000, so the counter never overflows.
		if(++tick>100000)
		{
			tick = 0;
		}
		
		// frame runs 1 to 12 and then wraps; key handlers restart it at 0.
		if(++frame==13) frame = 1;
		
		// A cursor move resets tick to 0, so the wave lasts three updates, and keyPressed ignores
		// the menu meanwhile.
		if(rising && tick==3)
		{
			rising = false;
		}

		// Twelve updates after start is chosen, the new game is built: a fresh party, starting
		// gear, only the first unit placed in GameScreen's party, and cleared money, tokens and
		// mission flags.
		if(started && tick==12)
		{
			int i = 0;
			if(heroes!=null)
			{
				for(i=0;i<3;++i)
				{
					heroes[i].release();
					heroes[i] = null;
				}
				heroes = null;
			}
			heroes = new PlayerUnit[3];
			heroes[0] = new PlayerUnit("/animationFile/hero01",0,0);
			heroes[1] =  new PlayerUnit("/animationFile/hero02",0,1);
			heroes[2] = new PlayerUnit("/animationFile/hero02",0,2);
			heroes[0].initByType();
			heroes[1].initByType();
			heroes[2].initByType();
			
			for(i=0;i<2;++i)
			{
				// Only the first two heroes get starting gear. Slot 0 gets item i*10, and slots 1..5
				// get 30..70.
				heroes[i].equipment[0] = (short) (i * 10);
				for(int j=3;j<8;++j)
				{
					heroes[i].equipment[j - 2] = (short)(j * 10);
				}
			}
			
			GameScreen.heroes = new PlayerUnit[1];
			GameScreen.heroes[0] = heroes[0];
			GameScreen.loadMissions();
			
			MenuPanel.clearItems();
			// A new game also starts without the money, tokens, finished missions and seal of an
			// earlier game in this run.
			MenuPanel.money = 0;
			MenuPanel.tokenCount = 0;
			GameScreen.missionDone = new boolean[GameScreen.missionDone.length];
			GameScreen.firstStart = true;
			// loadRequest 0 marks a new game; the record path sets the slot's record number
			// instead.
			Screen.loadRequest = 0;
			Screen.sceneId = 14;
			Screen.sceneEntry = 0;
			//转场，开始游戏
			controller.changeState(4);
		}
	}
	//按键释放回调
	public final void keyReleased(int keyCode) {
		
		
	}
	//按键回调
	public final void keyPressed(int keyCode) {
		// Each state handles only the codes listed in its branch; any other key does nothing.
		switch(state)
		{
			case STATE_LOGO:{
				switch(keyCode)
				{
					case -7:{
						if(quitMode)
						{
							controller.exit();
						}
						else
						{
							state = STATE_MAIN_MENU;
							images[IMAGE_LOGO] = null;
						}
					}
					break;
					case -6:{
						controller.goOnline();
						controller.exit();
					}
					break;
				}
			}
			break;
			case STATE_MAIN_MENU:{
				//停止移动
				if(rising || started) return;
				// KeyMapper.mapKey maps digit keys onto the direction codes, so 2/8/4/6 behave like the
				// arrows.
				switch(KeyMapper.mapKey(keyCode))
				{
					case -6:
					// -5 and -6 both open the item under the cursor.
					case -5:{
						switch(menuIndex)
						{
							//设置
							case ITEM_SETTINGS:{
                                state = STATE_SET;
							}
							break;
							case ITEM_HELP:{
                                
                                // helpLines is shared by help and about, so it is cleared and
                                // refilled with text wrapped to 160 pixels each time either one
                                // opens.
                                helpLines.removeAllElements();
								//按行显示所有文字信息
								for(int i=0;i<helpTexts.length;++i)Draw.wrapText(helpLines, helpTexts[i], 160, 0);
								
								page = 1;
								// pageCount is the line count divided by 8, rounded up: 17 lines
								// give 2 plus 1 for the remainder, so 3 pages.
								pageCount = (helpLines.size()%8==0)?helpLines.size()>>3:(helpLines.size()>>3)+1;
								
								state = STATE_HELP;
							}
							break;
							case ITEM_ABOUT:{
								//进入
								state = STATE_ABOUT;
								helpLines.removeAllElements();
								//按行显示所有文字信息
								for(int i=0;i<aboutTexts.length;++i)Draw.wrapText(helpLines, aboutTexts[i], 160, 0);
								
								page = 1;
								pageCount = (helpLines.size()%8==0)?helpLines.size()>>3:(helpLines.size()>>3)+1;
							}
							break;
							case ITEM_START:{
								// tick and frame restart at 0, so update builds the game exactly
								// 12 updates later and the wave starts from its first shape.
								tick = 0;
								frame = 0;
								//状态控制
								started = true;
							}
							break;
							case ITEM_LOAD_RECORD:{
								subState = 0;
								state = STATE_LOAD_RECORD;
							}
							break;
							case ITEM_EXIT:{
								state = STATE_EXIT;
							}
							break;
							case ITEM_MORE_GAMES:{
								state = STATE_LOGO;
								images[IMAGE_LOGO] = Draw.loadImage("/logo/last.png");
							}
						}
					}
					break;
					case -4:
						case -2:{
							tick = 0;
							frame = 0;
							// -4 and -2 move down with dir 1, and -3 and -1 move up with dir -1;
							// either way the cursor wraps between 0 and 6, and rising blocks
							// further menu input for three updates.
							rising = true;
							dir = 1;
							//下一项
							menuIndex = (++menuIndex > 6 ? 0 : menuIndex);
					}
					break;
					case -3:
					case -1:{
						tick = 0;
						frame = 0;
						rising = true;
						dir = -1;
						//上一项
						menuIndex = (--menuIndex < 0 ? 6 : menuIndex);
					}
					break;
				}
			}
			break;
			case STATE_HELP:
			case STATE_ABOUT:{
				switch(KeyMapper.mapKey(keyCode))
				{
					case -7:{
						state = STATE_MAIN_MENU;
					}		
					break;
					case -3:{
						// Paging is clamped to the range 1 to pageCount.
						page = (--page<1?1:page);
					}
					break;
					case -4:{
						page = (++page>pageCount?pageCount:page);
					}
					break;
				}
				return;
			}
			case STATE_SET:{
				//右软返回主菜单
				switch(KeyMapper.mapKey(keyCode))
				{
					case -6:
					case -5:
					// Toggling starts or stops the shared music at once; the setting itself lives
					// in Screen.soundOn.
					Screen.soundOn=!Screen.soundOn;
					
					if(Screen.soundOn)
					{
					//开启声音播放
						Screen.music.setLoops(-1);
						Screen.music.play();
					}
					else
					{
						Screen.music.stop();
					}
					break;
					case -7:{
                        state = STATE_MAIN_MENU;
					}
					break;
				}
			}
			break;
			case STATE_EXIT:{
				switch(KeyMapper.mapKey(keyCode))
				{
					//左软确认退出
					case -6:
						//更改状态
						state = STATE_LOGO;
						// Confirming exit reuses the more-games screen with quitMode set, so its
						// right key quits instead of going back.
						quitMode  = true;
						images[IMAGE_LOGO] = Draw.loadImage("/logo/last.png");
					break;
					case -7:
                        state = STATE_MAIN_MENU;
				}
			}
			break;
			case STATE_LOAD_RECORD:{
				//记录界面，选择要读取的记录
				switch(subState)
				{
					case 0:{
						// Slot navigation reads raw key codes rather than KeyMapper.mapKey, so digit keys
						// do not move the selection here.
						if(keyCode==-1)
						{
							selectedSlot = (--selectedSlot<0?2:selectedSlot);
							break;
						}
						if(keyCode==-2)
						{
							selectedSlot = (++selectedSlot>2?0:selectedSlot);
							break;
						}
						switch(keyCode)
						{
							case -7:
								selectedSlot = 0;
								state = STATE_MAIN_MENU;
							break;
							case -5:
							{
								// Only a slot whose summary title differs from the placeholder
								// SaveManager writes can be loaded; -5 then opens the yes/no
								// prompt.
								if(!Screen.saveInfo[selectedSlot][0].equals("无记录"))
								{
									//切换提示界面
									prompt = "是否读取记录";
									subState = OK_OR_CANCEL;
								}
							}
							break;
						}
					}
					break;
					case OK_OR_CANCEL:{
						switch(keyCode)
						{
							case -6:
							case -5:{
								// Confirming rebuilds the three units without initByType or gear,
								// sets Screen.loadRequest to selectedSlot + 2, which is the record
								// number SaveManager.writeRecord stores that slot under, and
								// switches to state 4 through GameMIDlet.instance.
								if(heroes!=null)
								{
									for(int i=0;i<3;++i)
									{
										heroes[i].release();
										heroes[i] = null;
									}
									heroes = null;
								}
								heroes = new PlayerUnit[3];
								heroes[0] = new PlayerUnit("/animationFile/hero01",0,0);
								heroes[1] =  new PlayerUnit("/animationFile/hero02",0,1);
								heroes[2] = new PlayerUnit("/animationFile/hero02",0,2);
								
								//记录读取
								Screen.loadRequest = selectedSlot + 2;
								//转场开始游戏
								GameMIDlet.instance.changeState(4);
							}
							break;
							case -7:
								// -7 returns to slot selection without leaving the record screen.
								subState = 0;
							break;
						}
					}
					break;
				}
			}
			break;
		}
	}
	
	//帮助数组
	public static String[] helpTexts = new String[]{
		"剧情介绍：","封天族人楚凌天前往古仙人的遗迹<凌霄仙阙>讨伐危害苍生的妖王，在胜利之后却被未婚妻惜雪与楚凌天的兄长楚萧然联手背叛落得修为尽失，这其中是否有着什么秘密与不得已的苦衷？",
		"游戏规则：","本游戏采用经典回合制。",
		"游戏操作：","方向键上(或数字键2)：向上移动",
		"方向键下(或数字键8)：向下移动","方向键左(或数字键4)：向左移动",
		"方向键右(或数字键6)：向右移动","中键(或数字键5)：确定","左软键：确定或弹出菜单功能",
		"右软键：返回","0号键开启封天印"};
	
	public static String[] aboutTexts = new String[]{
		"游戏提供商：","示例游戏工作室",
		"客服电话：","000-00000000",
		"客服邮箱：","support@mail.example"," "};
	
	
	//销毁
	public final void release() {
		// Drops the images and particles, so paint and update must not run after this; the music
		// is stopped here too.
		int i=0;
		
		for(;i<images.length;++i)
		{
			images[i] = null;
		}
		images = null;
		sprites = null;
		
		
		//关闭声音
		Screen.music.stop();
	}
}
