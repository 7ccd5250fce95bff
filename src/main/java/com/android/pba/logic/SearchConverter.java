/*
 * Flattens a search response into one list of Search rows: goods first, then members, then shares,
 * each row wrapping one entity. The group-position flags are written onto the entities it
 * receives, not onto copies, so the caller's SearchEntity lists are changed too.
 */
package com.android.pba.logic;

import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Member;
import com.android.pba.entity.Search;
import com.android.pba.entity.SearchEntity;
import com.android.pba.entity.Share;

import java.util.ArrayList;
import java.util.List;

public class SearchConverter {

	/**
	 * 将搜索结果按商品、用户、分享的顺序展开成SearchAdapter的列表数据；
	 * 每组第一项first为1（显示组标题），商品和用户组最后一项last为1（显示查看更多）
	 * 
	 * @param entity
	 * @return 不为null
	 */
	public static List<Search> convert(SearchEntity entity) {
		List<Search> result = new ArrayList<Search>();
		if (entity == null) {
			return result;
		}
		// 商品
		List<GoodsList> goods = entity.getGoods();
		if (goods != null) {
			for (int i = 0, size = goods.size(); i < size; i++) {
				GoodsList good = goods.get(i);
				// With three goods, first becomes 1,0,0 and last becomes 0,0,1; a single good gets
				// both flags set to 1.
				good.setFirst(i == 0 ? 1 : 0);
				good.setLast(i == size - 1 ? 1 : 0);
				Search search = new Search();
				search.setGood(good);
				result.add(search);
			}
		}
		// 用户
		List<Member> members = entity.getMember();
		if (members != null) {
			for (int i = 0, size = members.size(); i < size; i++) {
				Member member = members.get(i);
				member.setFirst(i == 0 ? 1 : 0);
				member.setLast(i == size - 1 ? 1 : 0);
				Search search = new Search();
				search.setMember(member);
				result.add(search);
			}
		}
		// 分享
		List<Share> shares = entity.getShare();
		if (shares != null) {
			for (int i = 0, size = shares.size(); i < size; i++) {
				Share share = shares.get(i);
				// Shares set only first; their last flag is left as it was.
				share.setFirst(i == 0 ? 1 : 0);
				Search search = new Search();
				search.setShare(share);
				result.add(search);
			}
		}
		return result;
	}
}
