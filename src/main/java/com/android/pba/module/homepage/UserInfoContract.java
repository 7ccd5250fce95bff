/*
 * Pairs a presenter and a view for a user info screen. The presenter loads the follow relation and
 * follows or unfollows a member by id, and the view shows the user, the relation, fan count
 * changes and errors.
 */
package com.android.pba.module.homepage;

import com.android.pba.entity.Mine;
import com.android.pba.module.base.Presenter;
import com.android.pba.module.base.PresenterAware;

public interface UserInfoContract {
	interface UserInfoPresenter extends Presenter {
		boolean isRelationLoaded();

		void loadRelation(String memberId);

		void followUser(String memberId);

		void unfollowUser(String memberId);

		Mine getMine();
	}

	interface UserInfoView extends PresenterAware<UserInfoPresenter> {
		void onGetUserInfoError(String info);

		void setUserInfo(Mine user, boolean relationLoaded);

		void setRelation(boolean isFans);

		void setEmpty();

		void changeFansNum(int num);

		void loadDialog(int type);

		boolean isFollowCallBack();
	}
}
