/*
 * Holds one party member's position, stats, skills, equipment and step history on top of
 * Animation, and keeps the shared static tables of skill parameters, skill values, skill
 * descriptions, unit stats and map rows. initByType (or resetStats) sets a new unit up from its
 * type. applyStatBonus and levelUp then change the stats, and getExpForLevel sets each next
 * threshold. save and load write and read the same fields in the same order. load rebuilds the
 * skill arrays from type before reading, so type must be set through the constructor first. Money
 * and item storage live in MenuPanel's statics, which applyStatBonus, resetStats and
 * getSkillAvailability read or change.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PlayerUnit extends Animation
{

	public int	gold				= 0;				// 金钱
	public int	maxHp				= 0;				// 最大HP
	public int	maxSp				= 100;				// 最大SP
	public int	maxMp				= 0;				// 最大MP
	public int	level				= 0;				// 等级
	public int	nextExp				= 0;				// 升级经验
	public int	strength			= 0;			// 筋骨
	public int	agility				= 0;				// 身法
	public int	speed				= 0;				// 速度
	public int	wisdom				;				// 体内灵力
	public int	attack				= 0;				// 攻击
	public int	defense				= 0;				// 防御
	public int	hp					= 0;				// HP
	public int	mp					= 0;				// MP
	public int	sp					= 80;				// SP
	public int	exp					= 7777777;				// 经验
	public short[]	equipment		= { -1, -1, -1, -1, -1, -1 };	// 六个装备栏的物品ID, -1为空
	public int[]	activeSkills;								// 己装备的技能
	public int[]	passiveSkills;								// 己装备的被动
	public boolean	comboReady			= false;			// 步伐记录已满
	public int		comboCount			= 0;				// 已记录的步数
	public int[]	comboBuffer			= new int[12];		// 最近4步的 dx,dy,step

	
	
	/**
	 * Eight rows, each with seven values in the order the header lists.
	 */
	public static int[][]		skillParams			= {
			// 类型,攻击范围,持续回合,DEBUFF异常状态,技能HP消耗,技能MP消耗,技能SP消耗
			{ 4, 100, 3, -1, 0, 0, 120 },
			{ 4, 100, 3, -1, 0, 0, 180 },
			{ 3, 100, 3, -1, 0, 0, 50 },
			{ 0, 100, 3, -1, 0, 0, 30 },
			{ 1, 40, 2, 3, 0, 0, 0 },
			{ 1, 100, 1, 3, 0, 0, 0 },
			{ 3, 100, 3, -1, 5, 0, 0 },
			{ 0, 100, 3, -1, 0, 0, 50 },
			};
	/**
	 * Indexed as [skillId][skillLevel][c] by getSkillDescription, where each placeholder takes the
	 * next string c. Only row 15 has entries beyond level 0, and its level-1 entry is empty.
	 */
	public static String[][][]	skillValues			= {

			// 凌天剑诀 0
			{ { "20" } },
			// 剑冲阴阳 1
			{ { "30" } },
			// 五雷轰顶 2
			{ { "40", "200" }, },
			// 灼焰乾坤 3
			{ { "30", "150" } },
			// 三环套月 4
			{ { "30", "100" } },
			// 星殒月落 5
			{ { "15", "300" } },
			// 地火焚妖 6
			{ { "10", "15" } },
			// 诸善归元 7
			{ { "35", "240" }, },
			// 封魂冰魄 8
			{ { "30", "250" }, },
			// 碧水滔天 9
			{ { "30", "300" }, },
			// 族印.崩天 10
			{ { "40", "20" } },
			// 族印.锁魂 11
			{ { "60", "230" }, },
			// 族印.惊神 12
			{ { "100", "800" }, },
			// 族印.洪荒 13
			{ { "200", "1.5" }, },
			// 妖术.戮仙 14
			{ { "400", "1" }, },
			// 妖术.灼破 15
			{ { "100", "10" }, { }, { "200", "10" }, },
			// 仙术.玄冰 16
			{ { "400", "1" }, },
	};

	// 技能名称, 技能描述
	public static String[][]	skillDescriptions	= {
			{ "\u51cc\u5929\u5251\u8bc0",
					"\u5355\u653b,\u76f4\u63a5\u6263\u9664\u654c\u4eba\u5f53\u524d\u8840\u91cf\u768420%,\u8017\u9b5425" },
			{ "\u5251\u51b2\u9634\u9633",
					"\u5355\u653b,\u9020\u6210120%\u672f\u4f24\u5bb3,\u5e76\u6467\u6bc1\u654c\u4eba\u62a4\u753250%,\u4e0d\u53ef\u53e0\u52a0,\u6301\u7eed3\u56de\u5408,\u8017\u9b5430" },
			{ "\u4e94\u96f7\u8f70\u9876",
					"\u5355\u653b,\u9020\u62105\u6b21\u4f24\u5bb3,\u5171\u9020\u6210220%\u672f\u4f24\u5bb3,\u8017\u9b5445" },
			{ "\u707c\u7130\u4e7e\u5764",
					"\u7fa4\u653b,\u9020\u62104\u6b21\u4f24\u5bb3,\u5171\u9020\u6210150%\u672f\u4f24\u5bb3,\u8017\u9b5450" },

			{ "\u4e09\u73af\u5957\u6708",
					"\u5355\u653b,\u9020\u6210100%\u672f\u4f24\u5bb3,\u5982\u679c\u88ab\u653b\u51fb\u7684\u654c\u4eba\u5904\u5728\u5a9a\u706b\u707c\u70e7\u72b6\u6001,\u5c06\u7acb\u5373\u5f15\u7206\u9020\u62106\u500d\u7684\u707c\u70e7\u4f24\u5bb3,\u6bcf\u6b21\u5f15\u7206\u53bb\u9664\u4e00\u6b21\u5a9a\u706b\u53e0\u52a0\u72b6\u6001\uff0c\u8017\u9b5420" },
			{ "\u661f\u6b92\u6708\u843d",
					"\u5355\u653b,\u9020\u621080%\u672f\u4f24\u5bb3,\u5e76\u9644\u52a0\u654c\u4eba30%\u7684\u5a9a\u706b\u707c\u70e7\u72b6\u6001,\u53ef\u53e0\u52a0,\u6301\u7eed3\u56de\u5408,\u8017\u9b5430" },
			{ "\u5730\u706b\u711a\u5996", "\u7fa4\u653b,\u9020\u6210125%\u672f\u4f24\u5bb3,\u8017\u9b5450" },
			{ "\u8bf8\u5584\u5f52\u5143", "\u7fa4\u4f53,\u56de\u590d\u5168\u4f53\u5df1\u65b9\u751f\u547d,\u8017\u9b5435" },

			{ "\u5c01\u9b42\u51b0\u9b44",
					"\u5355\u653b,\u9020\u6210100%\u672f\u4f24\u5bb3,\u5e76\u670940%\u7684\u51e0\u7387\u51b0\u51bb\u654c\u4eba,\u6301\u7eed2\u56de\u5408,\u8017\u9b5425" },
			{ "\u78a7\u6c34\u6ed4\u5929", "\u7fa4\u653b,\u9020\u6210160%\u672f\u4f24\u5bb3,\u8017\u9b5440" },
			{ "\u65cf\u5370.\u5d29\u5929",
					"\u7fa4\u653b,\u5d29\u5929\u4e4b\u96f7,\u9020\u62105\u6b21\u4f24\u5bb3,\u5171\u9020\u6210200%\u672f\u4f24\u5bb3,\u6bcf\u6b21\u653b\u51fb\u9644\u52a0\u654c\u4eba\u5f53\u524d\u751f\u547d\u503c10%\u7684\u989d\u5916\u4f24\u5bb3,\u9700\u6012100" },
			{ "\u65cf\u5370.\u9501\u9b42",
					"\u7fa4\u4f53,\u9020\u6210180%\u672f\u4f24\u5bb3,\u5e76\u6467\u6bc1\u654c\u4eba\u62a4\u7532100%\uff0c\u4e0d\u53ef\u548c\u4efb\u4f55\u7834\u7532\u6280\u80fd\u53e0\u52a0,\u6301\u7eed3\u56de\u5408,\u9700\u6012200" },

			{ "\u65cf\u5370.\u60ca\u795e",
					"\u65cf\u5370\u5f00\u542f,5\u500d\u653b\u51fb\uff0c\u6301\u7eed3\u56de\u5408,\u9700\u6012300" },
			{ "\u65cf\u5370.\u6d2a\u8352",
					"\u7fa4\u653b,\u5c01\u5929\u65cf\u6700\u7ec8\u5965\u4e49,\u7ed9\u654c\u4eba\u81f4\u547d\u6253\u51fb,\u9700\u6012400" },
			{ "\u5996\u672f.\u622e\u4ed9",
					"\u5355\u653b,\u8fde\u7eed5\u6b21\u666e\u901a\u653b\u51fb,\u5982\u679c\u654c\u4eba\u5904\u5728\u5a9a\u706b\u707c\u70e7\u72b6\u6001\uff0c\u6bcf\u6b21\u653b\u51fb\u989d\u5916\u5c06\u9644\u52a0\u6700\u5c0f50\u70b9\u6700\u5927100\u70b9\u7684\u968f\u673a\u4f24\u5bb3\uff0c\u9700\u6012100" },
			{ "\u5996\u672f.\u707c\u7834",
					"\u7fa4\u653b,\u9020\u6210300%\u672f\u4f24\u5bb3,\u5e76\u9644\u52a0\u654c\u4eba50%\u7684\u5a9a\u706b\u707c\u70e7\u72b6\u6001,\u9700\u6012200" },

			{ "\u4ed9\u672f.\u7384\u51b0",
					"\u7fa4\u653b,\u9020\u6210180%\u672f\u4f24\u5bb3,\u5e76100%\u51e0\u7387\u51b0\u51bb\u654c\u4eba\u4e00\u56de\u5408,\u6301\u7eed3\u56de\u5408,\u9700\u6012100" },
			{ "\u4ed9\u672f.\u5782\u9732",
					"\u7fa4\u4f53,\u5df1\u65b9\u961f\u53cb\u589e\u52a0300%\u7684\u9632\u5fa1,\u6e05\u9664\u6240\u6709\u6709\u5bb3\u72b6\u6001\uff0c\u5e76\u56de\u590d\u5927\u91cfHP,\u9700\u6012200" },
	};

	/**
	 * Stays null until initByType or load fills it. It has 8 slots for type 0 and 5 for types 1
	 * and 2, and getSkillLevel maps skill ids onto these slots.
	 */
	public int[]				skillLevels			= null;
	/**
	 * Each row holds fifteen values, and the header names only the first ten.
	 */
	public static int[][]		unitStats			= {
														// HP,MP,SP,力量,体魄,
														// 防,功,身法,速度，灵力

														// 攻方人物

			{ 100, 125, 150, 200, 250, 25, 25, 30, 40, 70, 1, 1, 1, 1, 1 }, // 0.星王
			{ 50, 125, 150, 200, 250, 30, 25, 30, 40, 70, 1, 1, 1, 1, 1 }, // 1.月宫
			{ 220, 53, 66, 100, 133, 45, 45, 50, 60, 80, 1, 1, 1, 1, 1 }, // 2.月落泉水
			{ 150, 53, 66, 100, 133, 50, 45, 50, 60, 80, 1, 1, 1, 1, 1 }, // 3.绮罗星
			{ 100, 125, 150, 200, 250, 20, 25, 30, 40, 70, 1, 1, 1, 1, 1 }, // 4.龙套兵
			{ 80, 75, 90, 110, 140, 30, 25, 30, 35, 45, 1, 1, 1, 1, 1 },// 5,山贼
			{ 125, 53, 66, 100, 133, 50, 45, 50, 60, 80, 1, 1, 1, 1, 1 }, // 6龙套射箭，
			{ 100, 50, 60, 83, 100, 35, 40, 45, 50, 60, 1, 1, 1, 1, 1 }, // 7，飞天魔魔
			{ 50, 300, 350, 400, 500, 25, 35, 40, 50, 70, 1, 1, 1, 1, 1 }, // 8，飞蛇碧油
			{ 160, 450, 600, 800, 1000, 40, 40, 50, 60, 80, 1, 1, 1, 1, 1 }, // 9拜月魔龙
			{ 200, 100, 66, 100, 133, 100, 45, 50, 60, 80, 1, 1, 1, 1, 1 }, // 10,金山神王
			{ 220, 270, 350, 400, 500, 200, 100, 100, 100, 100, 1, 1, 1, 1, 1 }, // 11,族印.崩天
			{ 155, 200, 240, 280, 320, 300, 100, 100, 100, 100, 1, 1, 1, 1, 1 }, // 12,妖术.戮仙
			{ 50, 100, 150, 200, 300, 400, 100, 100, 100, 100, 1, 1, 1, 1, 1 }, // 13,妖术.灼破
			{ 600, 10, 10, 10, 10, 100, 100, 100, 100, 100, 1, 1, 1, 1, 1 }, // 14,岩石
			{ 300, 20, 30, 40, 60, 300, 100, 100, 100, 100, 1, 1, 1, 1, 1 }, // 石头
			{ 180, 13, 16, 20, 25, 100, 100, 100, 100, 100, 1, 1, 1, 1, 1 }, // 16,魅影
			{ 300, 0, 0, 0, 0, 300, 100, 100, 100, 100, 1, 1, 1, 1, 1 }, // 17,火堆
	};

	/**
	 * Each row holds six values, and the header names only the first five.
	 */
	public static int[][]	mapTable			= { 
									// 地图ID, 1友方，0敌人，//人数，等级，0易守，
									{ -1, 1, 25, 100, 0, 1 }, // 0.剧情剑冢
									{ 0, 1, 30, 100, 0, 1 }, // 1,大联
									{ -1, 1, 45, 200, 0, 1 }, // 2,女儿国
									{ -1, 0, 50, 150, 0, 1 }, // 3,.边关
									{ -1, 1, 20, 150, 0, 1 }, // 4,.联边
									{ 3, 1, 30, 220, 0, 1 }, // 5,.君子国
									{ -1, 0, 50, 0, 0, 1 }, // 6
									{ -1, 0, 35, 200, 1, 1 }, // 7,西凉
									{ 4, 1, 25, 30, 0, 1 }, // 8.圣女国
									{ -1, 0, 40, 20, 0, 1 }, // 9.小流，野兔
									{ -1, 0, 100, 200, 0, 1 }, // 10.北境
									{ 1, 0, 200, 40, 0, 1 }, // 11.决战1
									{ 2, 1, 300, 333, 2, 1 }, // 12.决战2
									{ -1, 0, 400, 333, 0, 1 }, // 13.决战3
									{ -1, 1, 100, 300, 0, 1 }, // 14.海底
									{ 7, 0, 300, 220, 0, 1 }, // 15.琉璃岛
									{ 5, 0, 100, 30, 0, 1 }, // 16.小岛
									{ 6, 0, 300, 80, 1, 1 }, // 17，荒岛
									{ -1, 0, 100, 333, 0, 1 }, // 18,天下
									{ -1, 0, 100, 333, 0, 1 }, // 19,天下
									{ -1, 0, 100, 333, 0, 1 }, // 20,天下



									};

	/**
	 * type is assigned after super, so anything the Animation constructor does runs before type is
	 * set. The unit starts visible in state 0.
	 */
	public PlayerUnit(String sourceName,int id,int type){
		super ( sourceName, id);

		this.type = type;
		visible = true;
		state = 0;
	}

	/**
	 * Starts at level 1 with nextExp = getExpForLevel(1) = 10 + 10*2 = 30. A type other than 0, 1
	 * or 2 keeps the field defaults (zero stats, maxSp 100) and null skill arrays. hp and mp are
	 * filled to their maxima only after the switch has set them.
	 */
	public final void initByType(){
		level = 1;
		exp = 0;
		nextExp = getExpForLevel( level );
		switch ( type ){
		case 0: // 我们的主角
			maxHp = 150;
			maxMp = 280;
			maxSp = 400;
			strength = 70;
			speed = 60;
			defense = 500;
			attack = 500;
			agility = 70;
			wisdom = 60;
			activeSkills = new int[4];
			activeSkills[0] = 0;
			activeSkills[1] = 1;
			activeSkills[2] = 2;
			activeSkills[3] = 3;
			passiveSkills = new int[4];
			passiveSkills[0] = 10;
			passiveSkills[1] = 11;
			passiveSkills[2] = 12;
			passiveSkills[3] = 13;
			skillLevels = new int[8];
			for ( int i = 0; i < skillLevels.length; i++ ){
				skillLevels[i] = 0;
			}
			break;

		case 1: // 水水
			activeSkills = new int[3];
			activeSkills[0] = 4;
			activeSkills[1] = 5;
			activeSkills[2] = 6;
			passiveSkills = new int[2];
			passiveSkills[0] = 14;
			passiveSkills[1] = 15;
			maxHp = 140;
			maxMp = 240;
			maxSp = 400;
			strength = 75;
			speed = 50;
			defense = 2000;
			attack = 500;
			agility = 50;
			wisdom = 50;
			skillLevels = new int[5];
			for ( int i = 0; i < skillLevels.length; i++ ){
				skillLevels[i] = 0;
			}
			break;

		case 2: // 绮罗宫
			activeSkills = new int[3];
			activeSkills[0] = 7;
			activeSkills[1] = 8;
			activeSkills[2] = 9;
			passiveSkills = new int[2];
			passiveSkills[0] = 16;
			passiveSkills[1] = 17;
			maxHp = 150;
			maxMp = 290;
			maxSp = 400;
			strength = 50;
			speed = 60;
			defense = 500;
			attack = 500;
			agility = 70;
			wisdom = 60;
			skillLevels = new int[5];
			for ( int i = 0; i < skillLevels.length; i++ ){
				skillLevels[i] = 0;
			}
			break;
		}
		
		hp = maxHp;
		mp = maxMp;
	}

	//增加或减少一个属性
	public final void applyStatBonus(int index, int num){
		// Negative codes pick a stat, and any code not listed does nothing. Code -1 changes the
		// shared MenuPanel.money, not this unit. Code -7 changes level but leaves nextExp and the
		// stats as they were.
		switch ( index ){
		case -4:
			attack += num;
			return;
		case -8:
			maxHp += num;
			return;
		case -5:
			wisdom += num;
			return;
		case -1:
			MenuPanel.money += num;
			return;
		case -7:
			level += num;
			return;
		case -2:
			exp += num;
			while ( levelUp() );
			return;
		case -3:
			agility += num;
			return;
		case -9:
			maxMp += num;
			return;
		}
	}
	
	
	
	//按等级计算属性值,未知类型原样返回
	public static int getStatGrowth( int level, int type ){
		// Grows linearly with level. For example, level 5 with type 0 gives 150 + 4*18 = 222, and
		// with type 1 gives 70 + 4 = 74.
		switch ( type ){
		
		case 2:
			return 60 + ( level - 1 ) * 3;

		case 6:
			return 60 + ( level - 1 ) * 3;
			
		case 1:
			return 70 + ( level - 1 ) * 1;
			
		case 0:
			return 150 + ( level - 1) * 18;
			
		}
		return type;
	}
	
	//复位属性成初始值
	public final void resetStats()
	{
		// Uses the same starting values as type 0 in initByType, whatever this unit's type is. The
		// skill arrays are left untouched.
		level = 1;
		exp = 0;
		nextExp = getExpForLevel( level );
		maxHp = 150;
		maxMp = 280;
		maxSp = 400;
		strength = 70;
		speed = 60;
		defense = 500;
		attack = 500;
		agility = 70;
		wisdom = 60;
		// Assigns a new array, so any array held elsewhere from before keeps its old ids.
		equipment = new short[] { 0, 30, 40, 50, 60, 70 };
		
		//清除物品
		MenuPanel.itemCount=0;
		MenuPanel.itemData = null;
		MenuPanel.itemData = new byte[10][2];
		MenuPanel.battleItemCount=0;
		
		MenuPanel.money = 0;
		hp = maxHp;
		mp = maxMp;
		sp = 0;
	}

	public final boolean levelUp()
	{
		// Does nothing until exp reaches nextExp, which is what stops the loop in applyStatBonus.
		if ( exp < nextExp )
			return false;
		
		// Gains differ per type. Any other type still levels up but gains no stats.
		switch (type) {
		case 0://我们的主角
			maxHp += 18;
			maxMp +=15;
			strength+=1;
			
			speed += 3;
			defense += 10;
			attack += 10;
			agility += 3;
			wisdom += 3;
			break;
			
			
		case 1://水水
			maxHp += 15;
			maxMp +=10;
			strength+=4;
			
			speed += 2;
			defense += 15;
			attack += 10;
			agility += 4;
			wisdom += 3;
			break;
			
			
		case 2://绮罗宫
			maxHp += 10;
			maxMp +=10;
			strength+=2;
			
			speed += 4;
			defense += 5;
			attack += 10;
			agility += 2;
			wisdom += 4;
			break;
		}
		
		level++;
		hp=maxHp;
		mp=maxMp;
		// Level is incremented before the cap, so at level 99 the stat gains are applied again and
		// the level goes back to 99 with nextExp = getExpForLevel(99) = 59400.
		if ( level > 99 )
			level = 99;
		// Subtracts the old threshold before recomputing, so surplus exp carries over. At level 1
		// with 35 exp, the unit reaches level 2 with 5 exp and a next threshold of 40.
		exp -= nextExp;
		nextExp = getExpForLevel( level );
		
		hp=maxHp;
		mp=maxMp;
		return true;
	}
	public static int getExpForLevel( int v )
	{
		// The tier is picked from v + 1. For example, v = 9 gives 10 + 10*10 = 110, while v = 10
		// gives 200 + 15*11 = 365. Any v from 80 up returns 99*600 = 59400.
		int exp = v ;
		if ( (++exp) <= 10 )
			return 10 + 10 * exp;
		else if ( exp <= 20 )
			return 200 + 15 * exp;
		else if ( exp <= 30 )
			return 300 + 25 * exp;
		else if ( exp <= 40 )
			return 500 + 50 * exp;
		else if ( exp <= 50 )
			return 1000 + 100 * exp;
		else if ( exp <= 60 )
			return 500 * exp;
		else if ( exp <= 70 )
			return 500 * exp;
		else if ( exp <= 80 )
			return 600 * exp;
		return 99 * 600;
	}
	public final void setPosition(int x,int y){
		posX = x;
		posY = y;
	}
	/**
	 * Stores the screen position in x and y as a side effect, counted from posX/posY plus the
	 * camera offset minus the camera tile position times 24. A unit counts as on screen within a
	 * 2-pixel margin past each edge. An inactive unit always gets onScreen = false.
	 */
	public final boolean checkOnScreen(){//检测人物是否在屏幕显示范围内
		if ( active ){
			x = this.posX + Camera.offsetX - Camera.tileX * 24;
			y = this.posY + Camera.offsetY - Camera.tileY * 24;
			if ( x > -2 && x < Screen.width + 2 && y > -2 && y < Screen.height + 2 ){
				onScreen = true;
				return true;
			}
		}
		onScreen = false;
		return false;
	}
	public final void move(int direction, int step){
		// Direction 0 subtracts from posY and 1 adds to it. Any direction outside 0 to 3 leaves
		// the position unchanged.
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
	
	/**
	 * Moves only when active, and only then logs the step into the combo buffer.
	 */
	public final void recordStep(int dirX,int dirY,int step){
		if ( active ){
			posX += dirX;
			posY += dirY;
			
			
			// Each step fills three slots at comboCount * 3, so the 12-int buffer holds four
			// steps.
			comboBuffer[comboCount * 3] = dirX;
			comboBuffer[comboCount * 3 + 1] = dirY;
			comboBuffer[comboCount * 3 + 2] = step;
			// After the fourth step the count wraps to 0 and the next step overwrites the first
			// triple. Nothing here clears comboReady once it is set.
			if ( ++comboCount >= 4 ){//记录连击步伐
				comboCount	= 0;
				comboReady	= true;
			}
		}
	}
	
	
	/**
	 * Integer division, so 500 gives 5 and 599 still gives 5.
	 */
	public final int getAttack(){
		return attack / 100;
	}
	public final int getDefense(){
		return defense / 100;
	}
	/**
	 * Maps a skill id to its slot in skillLevels: ids 0-3 use slots 0-3, ids 4-9 cycle through
	 * 0-2, ids 10-13 use 4-7, and 14 and up alternate between 3 and 4.
	 */
	public final int getSkillLevel( int skillId ){
		// Examples: id 7 gives slot (7-4)%3 = 0, id 12 gives slot 6, and id 15 gives slot 4. Ids
		// 11 to 13 reach slots 5 to 7, which exist only in the 8-slot array of type 0.
		if ( skillId < 10 ){
			return ( skillId < 4 ) ? skillLevels[skillId] : skillLevels[( skillId - 4 ) % 3];
		}
		return ( skillId < 14 ) ? skillLevels[skillId - 10 + 4] : skillLevels[( skillId - 14 ) % 2 + 3];
	}
	/**
	 * Returns 0 when the bag's money pays the next level (level*2000, what the upgrade
	 * charges), 1 when it is too short, and 2 at level 10 or more.
	 */
	public final int getSkillAvailability( int skillId ){
		// Checks the level after the next upgrade. A skill at level 2 needs 3*2000 = 6000 money,
		// and a skill at level 9 gets 2.
		int level = getSkillLevel( skillId ) + 1;
		if ( level < 10 ){
			return( level * 2000 <= MenuPanel.money ) ? 0 : 1;
		}
		return 2;
	}
	
	public final void load(DataInputStream is)throws Exception {
		// The arrays are rebuilt from type first because the length of skillLevels decides how
		// many bytes are read below. Loading therefore needs the same type that saved the data.
		switch ( type ){
				case 0:
					skillLevels = new int[8];
					activeSkills = new int[4];
					activeSkills[0] = 0;
					activeSkills[1] = 1;
					activeSkills[2] = 2;
					activeSkills[3] = 3;
					passiveSkills = new int[4];
					passiveSkills[0] = 10;
					passiveSkills[1] = 11;
					passiveSkills[2] = 12;
					passiveSkills[3] = 13;
					break;
				case 1:
					skillLevels = new int[5];
					activeSkills = new int[3];
					activeSkills[0] = 4;
					activeSkills[1] = 5;
					activeSkills[2] = 6;
					passiveSkills = new int[2];
					passiveSkills[0] = 14;
					passiveSkills[1] = 15;
					break;
				case 2:
					skillLevels = new int[5];
					activeSkills = new int[3];
					activeSkills[0] = 7;
					activeSkills[1] = 8;
					activeSkills[2] = 9;
					passiveSkills = new int[2];
					passiveSkills[0] = 16;
					passiveSkills[1] = 17;
					break;
		}
		
		posX = is.readInt();
		posY = is.readInt();
		
		// Goes through setState and setFrame, not a direct assignment, so Animation applies its
		// own handling of those values.
		setState(is.readInt());
		setFrame(is.readInt());
		
		hp = is.readInt();
		mp = is.readInt();
		
		level = is.readInt();
		exp = is.readInt();
		// nextExp is not stored in the save and is always recomputed from the loaded level.
		nextExp = getExpForLevel(level);
		
		maxHp = is.readInt();
		maxMp = is.readInt();
		strength = is.readInt();
		speed = is.readInt();
		defense = is.readInt();
		attack = is.readInt();
		agility = is.readInt();
		wisdom = is.readInt();
		sp = is.readInt();
		maxSp = is.readInt();
		for ( int i = 0; i < equipment.length; ++i ){
			equipment[i] = is.readShort();
		}
		for ( int i = 0; i < skillLevels.length; ++i ){
			// Levels are stored as single signed bytes, so only values from -128 to 127 come back
			// unchanged.
			skillLevels[i] = is.readByte();
		}
		// Combo tracking restarts, the unit is made active and visible, and onScreen is computed
		// from the position just read.
		visible = true;
		active = true;
		comboReady = false;
		comboCount = 0;
		checkOnScreen();
	}
	public final void save(DataOutputStream os) throws Exception{
		// The write order must match load field for field. No type or array length is written, so
		// the reader relies on the unit's type to know how many skill bytes follow.
		os.writeInt( posX );
		os.writeInt( posY );
		
		
		
		os.writeInt( state );
		os.writeInt( frame );
		
		
		os.writeInt( hp );
		os.writeInt( mp );
		
		os.writeInt( level );
		os.writeInt( exp );
		
		os.writeInt( maxHp );
		os.writeInt( maxMp );
		os.writeInt( strength );
		os.writeInt( speed );
		os.writeInt( defense );
		os.writeInt( attack );
		os.writeInt( agility );
		os.writeInt( wisdom );
		os.writeInt( sp );
		os.writeInt( maxSp );
		for ( int i = 0; i < equipment.length; ++i ){
			os.writeShort( equipment[i] );
		}
		for ( int i = 0; i < skillLevels.length; ++i ){
			os.writeByte( skillLevels[i] );
		}
	}
	
	public static String getSkillDescription( int skillId, int skillLevel ){//描述技能的使用
		// Replaces each "v" in the description, from left to right, with successive values from
		// skillValues for that level. The description must not hold more "v" characters than that
		// level has values.
		String desc = skillDescriptions[skillId][1];
		int c = 0;
		// 依次把描述中的 "v" 替换为该等级的技能数值
		while( desc.indexOf( "v" ) != -1 ) {
			// The first "v" is searched again on each pass because the string gets shorter or
			// longer after every replacement.
			desc = desc.substring(0,desc.indexOf("v"))+skillValues[skillId][skillLevel][c]+desc.substring(desc.indexOf("v") + 1, desc.length());
			++c;

		}
		return desc;
	}

	public final void clampStats()
	{
		// Only upper bounds are enforced. Values below zero are left as they are.
		if ( hp > maxHp )
			hp = maxHp;
		if ( mp > maxMp )
			mp = maxMp;
		if ( sp > maxSp )
			sp = maxSp;
	}
}
