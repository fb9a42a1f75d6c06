/*
 * Classifies a set of played cards into a hand type with a comparable rank, and decides whether
 * one classified hand beats another. Callers get a strategy from getPolicy by game type, pass the
 * card codes as strings to check, and then give two of the resulting CardResult objects to
 * isBigger. The Dou Dizhu strategy turns each numeric code into a rank through getCardValue and
 * sorts the ranks. It then tries hand shapes in a fixed order and returns the first one that
 * matches. Every other game type gets a stub strategy whose check marks any hand valid and whose
 * isBigger always returns false.
 */
package cn.symetix.gallavia.room.card;

import cn.symetix.gallavia.room.card.model.CardGameType;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CardPolicy {
	
	/**
	 * 游戏策略
	 * 
	 */
	public interface ICardPolicy {
		public CardResult check(List<String> list);
		
		/**
		 * The comparison reads only the valid, type, value and list-size fields that check filled
		 * in, so both results should come from the same policy.
		 */
		boolean isBigger(CardResult result, CardResult result2);
	}
	/**
	 * 扑克结果
	 *
	 */
	public static class CardResult {
		/**
		 * Starts true; check sets it to false when no shape matches. Type and value keep -1 unless
		 * a shape is recognised.
		 */
		public boolean valid = true;
		public String name = "";
		public int type = -1; // 扑克类型
		public int value = -1; //扑克值
		/**
		 * Stores the caller's list reference as given, not a copy.
		 */
		public final List<String> list;
		public CardResult(List<String> list) {
			this.list = list;
		}
		
		@Override
		public String toString() {
			return "牌序: " + name + " ,值" +  value;
		}
	}
	/**
	 * Returned for every game type except DDZ. Its check leaves type and value at -1.
	 */
	private static ICardPolicy def_policy = new ICardPolicy() {
		
		@Override
		public CardResult check(List<String> list) {
			return new CardResult(list);
		}

		@Override
		public boolean isBigger(CardResult result, CardResult result2) {
			return false;
		}
	};
	
	/**
	 * 斗地主策略
	 */
	private static ICardPolicy ddz_policy = new ICardPolicy() {

		/*
		 单牌：牌型数值为1
		 对牌：牌型数值为2
		 三张：牌型数值为3
		 三带一：以三张牌大小为主，牌型数值为4
		 三带二：固定为一对和三张，以三张的牌大小为主，牌型数值为5
		 顺子：以开头第一张比较，牌型数值为6
		 连对：以开头第一张比较，牌型数值为7
		 */

		public static final String name_1 = "单牌";
		// isBigger compares these codes only for equality. The bomb (999) and rocket (1000) codes
		// are the only ones treated specially, so an ordinary shape can beat only a hand with the
		// same code.
		public static final int type_1 = 1;
		public static final String name_2 = "对子";
		public static final int type_2 = 2;
		public static final String name_3 = "三张";
		public static final int type_3 = 3;
		public static final String name_3_1 = "三带一";
		public static final int type_3_1 = 4;
		public static final String name_3_2 = "三带二";
		public static final int type_3_2 = 5;
		public static final String name_shun = "顺子";
		public static final int type_shun = 6;
		public static final String name_lian_dui = "连对";
		public static final int type_lian_dui = 7;
		public static final String name_fei_ji = "飞机";
		public static final int type_fei_ji = 8;
		public static final String name_fei_ji_1 = "飞机带翅膀（单翅）";
		public static final int type_fei_ji_1 = 9;
		public static final String name_fei_ji_2 = "飞机带翅膀（双翅）";
		public static final int type_fei_ji_2 = 10;
		public static final String name_4_2 = "四带二单";
		public static final int type_4_2 = 11;
		public static final String name_4_22 = "四带二双";
		public static final int type_4_22 = 12;
		
		public static final String name_wang_zha = "王炸";
		public static final int type_wang_zha = 1000;
		public static final String name_za_dan = "炸弹";
		public static final int type_za_dan = 999;
		@Override
		public boolean isBigger(CardResult first, CardResult secord) {
			// A rocket wins against any valid hand. Otherwise the two types decide which branch
			// applies, and an invalid result on either side always loses.
			if (first.valid && secord.valid) {
				if (first.type == type_wang_zha) {
					return true;
				}
				if (first.type == secord.type) {
					// Equal types also need equal card counts. A 5-card straight starting at 4
					// (value 4) beats one starting at 3, but a 6-card straight never beats a
					// 5-card one.
					if (first.value > secord.value) {
						int c1 = first.list.size();
						int c2 = secord.list.size();
						if (c1 == c2) {
							return true;
						}
					}
				} else {
					// A bomb beats every other type except the rocket. A non-bomb of a different
					// type never wins.
					if (first.type == type_za_dan && secord.type != type_wang_zha) {
						return true;
					}
				}
			}
			return false;
		}
		
		@Override
		public CardResult check(List<String> list) {
			CardResult result = new CardResult(list);
			if (list == null || list.isEmpty()) {
				result.value = -1;
				result.valid = false;
				result.name = "";
				result.type = -1;
				return result;
			}
			
			List<Integer> cards = new LinkedList<Integer>();
			for (String s : list) {
				// A non-numeric string makes Integer.valueOf throw NumberFormatException, which
				// aborts the whole check.
				int v = Integer.valueOf(s);
				int vc = getCardValue(v);
				cards.add(vc);
			}
			// Every positional test below depends on the ranks being in ascending order.
			Collections.sort(cards);
			result.valid = true;
			int count = cards.size();
			if (count == 1) {
				// 单牌
				result.type = type_1;
				result.name = name_1;
				result.value = cards.get(0);
				return result;
			} else if (count == 2) {
				int v1 = cards.get(0);
				int v2 = cards.get(1);
				// 153 + 154 = 307. Other ranks are at most 15, so only the two jokers together
				// reach this sum.
				if (v1 + v2 == 53 + 54 + 100 + 100) {
					result.type = type_wang_zha;
					result.name = name_wang_zha;
					// 王炸 最大
					result.value = 53 + 54 + 100 + 100;
					return result;
				} else if (v1 == v2) {
					result.type = type_2;
					// 对子
					result.name = name_2;
					result.value = v1;
					return result;
				}
			}
	
			// 带大王小王的
			for (int i = 1, len = count; i < len; i++) {
				int v = cards.get(i);
				if (count != 4 && (v == 53 + 100 || v == 54 + 100)) {
					result.valid = false;
					return result;
				}
			}
	
			if (count == 3) {
				// 三张
				int zhKa = cards.get(0);
				if (zhKa == cards.get(2)) {
					result.type = type_3;
					result.value = zhKa;
					result.name = name_3;
					return result;
				}
				result.valid = false;
				result.name = "";
				return result;
			} else if (count == 4) {
				// 三带一
				int v1 = cards.get(0);
				int v2 = cards.get(1);
				int v3 = cards.get(2);
				int v4 = cards.get(3);
				// Because the ranks are sorted, the first and last being equal means all four are
				// equal.
				if (v1 == v4) { // 炸弹
					result.type = type_za_dan;
					result.value = v1;
					result.name = name_za_dan;
					return result;
				}
	
				// The triple is either the low three or the high three. For 4,9,9,9, v2 == v4, so
				// the value is v2 = 9.
				if (v1 == v3 || v2 == v4) {
					result.type = type_3_1;
					result.value = v1 == v3 ? v1 : v2;
					result.name = name_3_1;
					return result;
				}
				result.valid = false;
				result.name = "";
				return result;
			} else if (count == 5) {
	
				// 三带二
				int v1 = cards.get(0);
				int v2 = cards.get(1);
				int v3 = cards.get(2);
				int v4 = cards.get(3);
				int v5 = cards.get(4);
	
				// There are two sorted layouts. 7,7,7,9,9 gives value v1 = 7, and 4,4,9,9,9 gives
				// value v3 = 9.
				if ((v1 == v2 && v1 == v3 && v4 == v5) || (v1 == v2 && v3 == v4 && v3 == v5)) {
					result.type = type_3_2;
					result.name = name_3_2;
					result.value = v1 == v3 ? v1 : v3;
					return result;
				}
			} else if (count == 6) {
				// 四带二单牌
				int v1 = cards.get(0);
				int v2 = cards.get(1);
				int v3 = cards.get(2);
				int v4 = cards.get(3);
				int v5 = cards.get(4);
				int v6 = cards.get(5);
	
				// In sorted order the four can start at index 0, 2 or 1. For 3,6,6,6,6,8, the
				// third test matches with value 6.
				if ((v1 == v2 && v1 == v3 && v1 == v4)) {
					result.type = type_4_2;
					result.name = name_4_2;
					result.value = v1;
					return result;
				}
				if ((v3 == v4 && v3 == v5 && v3 == v6)) {
					result.type = type_4_2;
					result.name = name_4_2;
					result.value = v3;
					return result;
				}
				if ((v2 == v3 && v2 == v4 && v2 == v5)) {
					result.type = type_4_2;
					result.name = name_4_2;
					result.value = v2;
					return result;
				}
			} else if (count == 8) {
				// 飞机带单翅、四带二对子
				int v1 = cards.get(0);
				int v2 = cards.get(1);
				int v3 = cards.get(2);
				int v4 = cards.get(3);
				int v5 = cards.get(4);
				int v6 = cards.get(5);
				int v7 = cards.get(6);
				int v8 = cards.get(7);
				
				// Two consecutive triples plus two singles, where the triples can start at index
				// 2, 1 or 0. For 3,4,6,6,6,7,7,7, the first test matches with value 6.
				if ((v3 == v4 && v3 ==  v5 && v6 == v3 + 1 && v6 == v7 && v7 == v8)) {
					result.type = type_fei_ji_1;
					result.name = name_fei_ji_1;
					result.value = v3;
					return result;
				}
				
				// 123(3) 234(4) 345(5) 456(6) 567(7) 678(8)
				if ((v2 == v3 && v3 == v4)
						&& ( (v5 == v4 + 1 && v5 == v6 && v6  == v7) || (v6 == v4 + 1 && v6 == v7 && v7 == v8))) {
					result.type = type_fei_ji_1;
					result.name = name_fei_ji_1;
					result.value = v2;
					return result;
				}
				if ((v1 == v2 && v2 == v3)
						&& ( (v4 == v3 + 1 && v4 == v5 && v5  == v6) 
								|| (v5 == v3 + 1 && v5 == v6 && v6  == v7)
								|| (v6 == v3 + 1 && v6 == v7 && v7 == v8))) {
					result.type = type_fei_ji_1;
					result.name = name_fei_ji_1;
					result.value = v1;
					return result;
				}
				// Four of a kind plus two pairs, with the four at the start, middle or end. The
				// value is the rank of the four.
				if (v1 == v2 && v2 == v3 && v3 == v4) {
					if (v5 == v6 && v7 ==v8) {
						result.type = type_4_22;
						result.name = name_4_22;
						result.value = v1;
						return result;
					}
				} else if (v3 == v4 && v4 == v5 && v5 == v6) {
					if (v1 == v2 && v7 == v8) {
						result.type = type_4_22;
						result.name = name_4_22;
						result.value = v3;
						return result;
					}
				} else if (v5 == v6 && v6 == v7 && v7 == v8) {
					if (v1 == v2 && v3 == v4) {
						result.type = type_4_22;
						result.name = name_4_22;
						result.value = v5;
						return result;
					}
				}
			}
			if (count % 3 == 0) {
				// 判断是否是飞机 (至少2个)
				// 3,3,3,4,4,4,5,5,5
				int groupCount = count / 3;
				boolean isFeiJiList = true;
				for (int i = 0; i < groupCount - 1; i++) {
					int base = i * 3;
					int v1 = cards.get(base); 
					int v2 = cards.get(base + 1); 
					int v3 = cards.get(base + 2); 
					int v4 = cards.get(base + 3); 
					if (v1 == v2 && v1 == v3 && v1 == v4 - 1) {
						
					} else {
						isFeiJiList = false;
						break;
					}
				}
				if (isFeiJiList) {
					// 最后一组也须是三张
					int last = (groupCount - 1) * 3;
					isFeiJiList = cards.get(last).equals(cards.get(last + 1))
							&& cards.get(last).equals(cards.get(last + 2));
				}
				if (isFeiJiList) {
					// 是飞机
					result.type = type_fei_ji;
					result.name = name_fei_ji;
					result.value = cards.get(0);
					return result;
				}
			}
			
			
			if (count % 4 == 0 || count % 5 == 0) {
				
				// 是否是飞机带翅膀
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				for (int v : cards) {
					if (!map.containsKey(v)) {
						map.put(v, 1);
					} else {
						map.put(v, map.get(v) + 1);
					}
				}
				List<Integer> clist = new LinkedList<Integer>();
				for (int i : map.keySet()) {
					int card = i;
					int count2 = map.get(card);
					if (count2 == 3) {
						clist.add(card);
					}
				}
				// 连续三张中最小的牌，不连续则为 -1
				int maxCard = -1;
				// With fewer than two triples, or with a gap between them, the value stays -1 and
				// no winged plane is reported.
				if (clist.size() >=  2) {
					Collections.sort(clist);
					maxCard = clist.get(0);
					int prev = maxCard;
					for (int i = 1 , len = clist.size(); i < len; i++) {
						int ca = clist.get(i);
						if (ca - 1 == prev) {
							prev = ca;
							continue;
						}
						maxCard = -1;
						break;
					}
					
				}
				boolean dou = false;
				// For counts divisible by 5, clist is reused for ranks seen exactly twice, and
				// there must be as many of these as triples. For 3,3,3,4,4,4,8,8,9,9 the triples
				// are [3,4] and the pairs are [8,9], so the hand is double-winged with value 3.
				if (maxCard > 0 && count % 5 == 0) {
					int c = clist.size(); // 大小
					clist.clear();
					for (int i : map.keySet()) {
						int card = i;
						int count2 = map.get(card);
						if (count2 == 2) {
							clist.add(card);
						}
					}
					if(clist.size() == c) {
						// 可以组合成一对
						dou = true;
					} else {
						maxCard = -1;
					}
				}
	
				// For single wings, clist still holds the triples, so the count must be four cards
				// per triple. For example, 5,5,5,6,6,6,7,7,7 plus three singles gives 12 = 3 × 4
				// with value 5.
				if (maxCard > 0 && count == clist.size() * (dou ? 5 : 4)) {
					result.type = dou ? type_fei_ji_2 : type_fei_ji_1;
					result.value = maxCard;
					result.name = dou ? name_fei_ji_2 : name_fei_ji_1;
					return result;
				}
				
			
			} 
			// The loop walks the pairs in steps of two, and each pair must be exactly one rank
			// above the one before. 3,3,4,4,5,5 gives value 3. A two-card non-pair fails at the
			// first test.
			if (count % 2 == 0) {
				// 判断是否是连对
				int card = cards.get(0);
				boolean isLian = true;
				if (card == cards.get(1)) {
					for (int i = 2; i < count;) {
						int c1 = cards.get(i);
						int c2 = cards.get(i + 1);
						if (c1 == c2 && c1 == card + 1) {
							card = c1;
							i += 2;
						} else {
							isLian = false;
							break;
						}
					}
				} else {
					isLian = false;
				}
				if (isLian) {
					result.type = type_lian_dui;
					result.value = cards.get(0);
					result.name = name_lian_dui;
					return result;
				}
	
			}
	
			// 是否是顺子
			if (count < 5 || cards.get(count - 1) >= 15) {
				result.valid = false;
				return result;
			}
			int card = cards.get(0);
			for (int i = 1; i < count; i++) {
				if (cards.get(i) - card != 1) {
					result.valid = false;
					return result;
				}
				card = cards.get(i);
			}
			result.type = type_shun;
			result.value = cards.get(0);
			result.name = name_shun;
			return result;
		}
		
	};
	/**
	 * Codes 1–4 map to 14 (A) and 5–8 to 15 (2). Codes 9–52 go four per rank through (card-1)/4+1,
	 * so 9–12 give 3 and 49–52 give 13. Codes 53 and 54 become 153 and 154, which keeps the jokers
	 * distinct and above every other rank.
	 */
	public static int getCardValue(int card) {
		if (card == 53 || card == 54) {
			return card + 100;
		}
		
		if (card >= 1 && card <= 4) {
			// A
			return 14;
		} else if (card >= 5 && card <= 8) {
			// 2
			return 15;
		}
		return (card - 1) / 4 + 1;
	}
	
	/**
	 * A null tag or any tag other than DDZ gets the default policy.
	 */
	public static ICardPolicy getPolicy(CardGameType tag) {
		if (tag == CardGameType.DDZ) {
			return ddz_policy;
		}
		return def_policy;
	}
	
}
