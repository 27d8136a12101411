package cocos2dx.galnofen;

import galnofen.android.core.configuration.Configuration;

/**
 * Every value is read from the GalnofenCocosActivity singleton on each call, so that instance must
 * exist first.
 */
public class GalnofenPublisherConfig implements Configuration {

	@Override
	public String getApiKey() {
		return GalnofenCocosActivity.getInstance().getGalnofenAPIKey();
	}

	@Override
	public String getBundleConfiguration() {
		return GalnofenCocosActivity.getInstance().getGalnofenBundleConfig();
	}

	@Override
	public String getExtraApiParams() {
		return null;
	}

}
