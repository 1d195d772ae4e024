/*
 * Builds the app's service objects on request: createService compares the id against the
 * ServiceProxyConstants values plus the literal "common_logger" and constructs an instance of the
 * matching manager. The constructor passes null to the base class and then supplies the context
 * through setContext instead of the superclass constructor.
 */
package com.dratevik.wildbirds.app.serviceproxy;

import android.content.Context;
import android.text.TextUtils;

import com.dratevik.android.common.ServiceProxyBase;
import com.dratevik.wildbirds.core.thread.ThreadService;
import com.dratevik.wildbirds.core.update.UpdateManager;
import com.dratevik.wildbirds.modules.common.FavoritesFlagManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.feedback.FeedbackManager;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.nofity.NofityManager;
import com.dratevik.wildbirds.modules.search.SearchHistoryManager;
import com.dratevik.wildbirds.modules.splash.SplashManager;
import com.dratevik.wildbirds.modules.user.info.address.area.manager.AreaDataManager;
import com.dratevik.wildbirds.modules.user.info.address.manager.DeliveryAddressManager;
import com.dratevik.wildbirds.modules.video.VideoLabelManager;
import com.dratevik.wildbirds.utils.Logger;
import com.dratevik.wildbirds.utils.picasso.WbPicasso;

public class WbServiceProxy extends ServiceProxyBase {
	public WbServiceProxy(Context context) {
		super(null);
		setContext(context);
	}

	/**
	 * Each call constructs a new object rather than returning an existing one.
	 */
	@Override
	protected Object createService(String serviceId) {
		Object object = null;
		// The logger id is a literal, not a ServiceProxyConstants entry, and is tested first.
		if (TextUtils.equals(serviceId, "common_logger")) {
			object = new Logger();
		} else if (serviceId.equals(ServiceProxyConstants.thread)) {
			object = new ThreadService();
		} else if (serviceId.equals(ServiceProxyConstants.update)) {
			object = new UpdateManager();
		} else if (serviceId.equals(ServiceProxyConstants.userInfo)) {
			object = new UserInfoManager();
		} else if (serviceId.equals(ServiceProxyConstants.splashTemp)) {
			object = new SplashManager();
		}  else if (serviceId.equals(ServiceProxyConstants.supportFlag)) {
			object = new SupportFlagManager();
		} else if (serviceId.equals(ServiceProxyConstants.favoriteFlag)) {
			object = new FavoritesFlagManager();
		} else if (serviceId.equals(ServiceProxyConstants.picasso)) {
			// Unlike the other branches, this returns what WbPicasso.createPicasso builds, not the
			// WbPicasso instance itself.
			object = new WbPicasso().createPicasso();
		}else if (serviceId.equals(ServiceProxyConstants.feedback)) {
			object = new FeedbackManager();
		}
		else if (serviceId.equals(ServiceProxyConstants.notify)) {
			object = new NofityManager();

		} else if (serviceId.equals(ServiceProxyConstants.areaDataManager)) {
			object = new AreaDataManager();
		} else if (serviceId.equals(ServiceProxyConstants.deliveryAddressManager)) {
			object = new DeliveryAddressManager();
		} else if (serviceId.equals(ServiceProxyConstants.videoLabelManager)) {
			object = new VideoLabelManager();
		} else if (serviceId.equals(ServiceProxyConstants.searchHistoryManager)) {
			object = new SearchHistoryManager();
		}
		// An id that matched no branch leaves object null.
		return object;
	}

}
