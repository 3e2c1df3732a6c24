/*
 * Shows one native ad card in a container by walking a JSON list of network codes in order,
 * falling through to the next code whenever a network is switched off in the config or its load
 * fails. show() resets the position and parses the list, then showNextCard() dispatches to the
 * Admob express, Mobvista, Facebook native or self-promotion path. The chain is driven by
 * callbacks rather than a loop: each failure path calls showNextCard() again. Every path fills
 * views taken from the NativeAdViewHolder and puts its root view into the shared adContainer.
 * clearViews() runs before each attempt, and destroyAdViews() releases everything.
 */
package com.cc.promote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.fanads.FanAdData;
import com.cc.promote.fanads.FanNativeLoader;
import com.cc.promote.model.AppInfo;
import com.cc.promote.nativead.NativeAdProvider;
import com.cc.promote.nativead.NativeAdViewHolder;
import com.cc.promote.nativead2.MobvistaAdLoader;
import com.cc.promote.nativead2.NativeAdData;
import com.cc.promote.settings.PromoSettings;
import com.cc.promote.utils.AdEventTracker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.List;

import org.json.JSONArray;

public class CardAdLoader {
	/**
	 * Supplies the order string plus each network's id and on/off flag; null before show() and
	 * after destroyAdViews(), which makes showNextCard() return at once.
	 */
	private NativeAdProvider cardConfig;
	/**
	 * The live Admob view; clearViews() and destroyAdViews() destroy it and set it to null, so
	 * pause and resume act only while a card from that network exists.
	 */
	private NativeExpressAdView admobView;
	private MobvistaAdLoader mobvistaLoader;
	/**
	 * Last loaded Mobvista ad, kept so destroyAdViews() can hand it back to mobvistaLoader.
	 */
	private NativeAdData mobvistaAd;
	private FanNativeLoader fanLoader;
	/**
	 * Last loaded Facebook ad, released by both clearViews() and destroyAdViews() through
	 * fanLoader.
	 */
	private FanAdData fanAd;
	private NativeAdLoader marketLoader;
	/**
	 * Stays null when the order string is null, empty or not a JSON array. A later show() with
	 * such a string keeps whatever list was parsed before.
	 */
	private JSONArray cardOrder;
	private ViewGroup adContainer;
	private NativeAdViewHolder cardListener;
	/**
	 * Position of the next entry in cardOrder. show() starts it again at the first entry.
	 */
	private int cardIndex = 0;

	/**
	 * Returns silently when activity, container or config is null. The first card is started
	 * before the Mobvista preload, and any Exception or Error thrown by that preload is only
	 * printed, so it never reaches the caller.
	 */
	public void show(Activity activity, ViewGroup adContainer, NativeAdProvider config, NativeAdViewHolder highLevelViewListener) {
		if (activity == null || adContainer == null || config == null) {
			return;
		}
		cardConfig = config;
		this.adContainer = adContainer;
		cardListener = highLevelViewListener;
		cardIndex = 0;
		loadCardOrder(activity);
		showNextCard(activity);

		try {
			// Preload needs preloading on in PromoSettings, test mode on and a non-empty network
			// name; isTestMode() is the same flag that gates Mobvista cards in showMobvistaCard().
			if (PromoSettings.isPreloadEnabled(activity) && config.isTestMode() && !config.getNetworkName().equals("")) {
				MobvistaAdLoader.preload(config.getNetworkName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order string comes from getPlacementIdFor(context), for example ["a-h","f-h","s"], and
	 * each entry is logged. If the string cannot be parsed, the error is printed and cardOrder
	 * keeps its old value.
	 */
	private void loadCardOrder(Context context) {
		String orderString = cardConfig.getPlacementIdFor(context);
		try {
			if (orderString != null && !orderString.equals("")) {
				cardOrder = new JSONArray(orderString);
				for (int i = 0; i < cardOrder.length(); i++) {
					Log.e("CardAds", cardOrder.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * cardIndex is advanced before dispatching, so a failure path that re-enters this method tries
	 * the following entry, and the chain ends once the index reaches the list length. Example with
	 * ["a-h","m","s"]: index 0 loads Admob; if that fails, index 1 tries Mobvista; if that fails
	 * too, index 2 shows the self-promotion card; a further call returns at this check. An unknown
	 * code uses up an index without starting anything, so the chain stops there.
	 */
	private void showNextCard(Activity activity) {
		if (activity == null || cardConfig == null || cardOrder == null || cardOrder.length() == 0 || cardIndex >= cardOrder.length()) {
			return;
		}
		try {
			String networkCode = cardOrder.getString(cardIndex);
			cardIndex++;

			Log.e("CardAds", networkCode);

			// Two codes use Admob with different ids: "a-h" passes getPlacementId() and "a-r"
			// passes getPlacementTag().
			if (networkCode.equals("a-h")) {
				showAdmobCard(activity, cardConfig.getPlacementId());
			} else if (networkCode.equals("m")) {
				showMobvistaCard(activity, cardConfig.getNetworkName());
			} else if (networkCode.equals("f-h")) {
				showFanCard(activity, cardConfig.getAdUnitId());
			} else if (networkCode.equals("a-r")) {
				showAdmobCard(activity, cardConfig.getPlacementTag());
			} else if (networkCode.equals("s")) {
				showMarketCard(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gated by isEnabled(); when that is off, the next entry is tried at once. Both load callbacks
	 * post their work with runOnUiThread because binding and the fallback replace views. A null ad
	 * in onLoaded neither binds nor advances the chain.
	 */
	private void showFanCard(final Activity activity, String placementId) {
		clearViews();
		if (cardConfig.isEnabled()) {
			fanLoader = new FanNativeLoader();
			fanLoader.load(activity.getApplicationContext(), placementId, new FanNativeLoader.LoadListener() {
				@Override
				public void onLoaded(FanAdData adData) {
					if (adData != null) {
						fanAd = adData;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bindFanAd(activity, fanAd);
							}
						});
					}
				}

				@Override
				public void onLoadFailed() {
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showNextCard(activity);
							}
						});
					}
				}
			}, true);
		} else {
			showNextCard(activity);
		}
	}

	/**
	 * Each holder view is filled only if the holder supplies it. Icon and cover use the preloaded
	 * bitmaps when present and not recycled; otherwise the SDK downloads the ad's own image. An
	 * empty body or call-to-action hides that view. Any exception, including one from a null
	 * holder, is printed, and the chain does not move on.
	 */
	protected void bindFanAd(final Activity activity, FanAdData adData) {
		try {
			final NativeAd ad = adData.nativeAd;
			View adView = cardListener.getRootView();
			ImageView adIcon = cardListener.getIconView();
			if (adIcon != null) {
				if (adData.icon != null && !adData.icon.isRecycled()) {
					adIcon.setImageBitmap(adData.icon);
				} else {
					NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);
				}
			}
			TextView title = cardListener.getTitleView();
			if (title != null) {
				title.setText(ad.getAdTitle());
			}

			TextView desc = cardListener.getDescView();
			if (desc != null) {
				String descStr = ad.getAdBody();
				if (descStr != null && !descStr.equals("")) {
					desc.setText(descStr);
				} else {
					desc.setVisibility(View.GONE);
				}
			}

			TextView button = cardListener.getActionButton();
			if (button != null) {
				String btn = ad.getAdCallToAction();
				if (btn != null && !btn.equals("")) {
					button.setText(btn);
				} else {
					button.setVisibility(View.GONE);
				}
			}

			// The holder's loading view is made visible and reused as the ad-choices link, opening
			// that Facebook page in a browser.
			View sponsoredView = cardListener.getLoadingView();
			if (sponsoredView != null) {
				sponsoredView.setVisibility(View.VISIBLE);
				sponsoredView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							i.setData(Uri.parse("https://m.facebook.com/ads/ad_choices"));
							activity.startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			ImageView coverImage = cardListener.getCoverView();
			if (coverImage != null) {
				if (adData.cover != null && !adData.cover.isRecycled()) {
					coverImage.setImageBitmap(adData.cover);
				} else {
					NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), coverImage);
				}
			}

			// The container is emptied only after every field is set, so the root view replaces
			// whatever card was shown before.
			adContainer.removeAllViews();
			adContainer.addView(adView);
			ad.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
				}

				@Override
				public void onAdLoaded(Ad ad) {
				}

				@Override
				public void onAdClicked(Ad ad) {
					Log.e("fan native banner", "onAdClicked");
					if (cardListener != null) {
						cardListener.setAction("Fan Native Card");
					}
				}
			});
			// The content view is the view registered for interaction below, and its clicks are
			// reported through the listener above via setAction().
			View clickView = cardListener.getContentView();
			if (clickView != null) {
				clickView.setVisibility(View.VISIBLE);
			}

			View closeView = cardListener.getCloseView();
			if (closeView != null) {
				closeView.setVisibility(View.GONE);
			}
			ad.registerViewForInteraction(clickView);
			cardListener.onBindComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gated by isAutoRefresh(). The size is read in pixels up front because the load callback
	 * sizes the close container with it. A load failure is tracked and moves to the next entry, as
	 * does any Exception or Error thrown while the view or request is built.
	 */
	private void showAdmobCard(final Activity activity, String adUnitId) {
		clearViews();
		try {
			if (cardConfig.isAutoRefresh()) {
				final int adWidth = cardConfig.getAdSize().getWidthInPixels(activity);
				final int adHeight = cardConfig.getAdSize().getHeightInPixels(activity);
				admobView = new NativeExpressAdView(activity.getApplicationContext());
				admobView.setAdUnitId(adUnitId);
				admobView.setAdSize(cardConfig.getAdSize());

				admobView.setAdListener(new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						AdEventTracker.getInstance().trackLoadError(activity, "Admob Native", "Error Code:" + errorCode);
						showNextCard(activity);
					}

					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
						if (cardListener != null) {
							cardListener.setAction("Admob Native Card");
						}
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// The express view goes inside the holder's close view, which must be a
						// ViewGroup here, resized to the ad size; for example, 320x250 dp at
						// density 2 gives 640x500 px. If the close view is null, the container
						// stays empty, but onBindComplete() still fires.
						adContainer.removeAllViews();
						ViewGroup adCloseContainer = (ViewGroup) cardListener.getCloseView();
						if (adCloseContainer != null) {
							adCloseContainer.removeAllViews();
							ViewGroup.LayoutParams params = adCloseContainer.getLayoutParams();
							params.width = adWidth;
							params.height = adHeight;
							adCloseContainer.setLayoutParams(params);
							adCloseContainer.setVisibility(View.VISIBLE);
							View otherView = cardListener.getContentView();
							if (otherView != null) {
								otherView.setVisibility(View.GONE);
							}

							adCloseContainer.addView(admobView);

							// 将Card的内容放入视图

							adContainer.addView(cardListener.getRootView());
						}

						cardListener.onBindComplete();
						AdEventTracker.getInstance().trackLoaded(activity, "Admob Native " + adWidth + "x" + adHeight);
					}
				});

				AdRequest.Builder builder = cardConfig.buildAdRequest(activity);
				AdRequest adRequest = builder.build();

				admobView.loadAd(adRequest);
			} else {
				showNextCard(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showNextCard(activity);
		} catch (Error e) {
			e.printStackTrace();
			showNextCard(activity);
		}
	}

	/**
	 * Gated by isTestMode(). Binding runs on the UI thread, and the next entry is tried when
	 * binding returns false, the load fails, or setup throws.
	 */
	private void showMobvistaCard(final Activity activity, String placementId) {
		clearViews();
		try {
			if (cardConfig.isTestMode()) {
				mobvistaLoader = new MobvistaAdLoader();
				mobvistaLoader.load(activity, new MobvistaAdLoader.LoadListener() {
					@Override
					public void onLoaded(NativeAdData adData) {
						mobvistaAd = adData;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!bindMobvistaAd(mobvistaAd)) {
									showNextCard(activity);
								}
							}
						});
					}

					@Override
					public void onLoadFailed() {
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showNextCard(activity);
								}
							});
						}
					}
				}, placementId, true);
			} else {
				showNextCard(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showNextCard(activity);
		} catch (Error e) {
			e.printStackTrace();
			showNextCard(activity);
		}
	}

	/**
	 * Returns true only when both handler and campaign exist and every step, including the view
	 * registration, finishes without an exception. Unlike bindFanAd, the five text and image views
	 * are used without null checks, so a holder missing any of them makes this return false and
	 * the caller moves on.
	 */
	private boolean bindMobvistaAd(NativeAdData adData) {
		boolean result = false;
		MvNativeHandler mvNativeHandler = adData.handler;
		Campaign campaign = adData.campaign;
		if (mvNativeHandler != null && campaign != null) {
			try {
				cardListener.getActionButton().setText(campaign.getAdCall());
				cardListener.getTitleView().setText(campaign.getAppName());
				cardListener.getDescView().setText(campaign.getAppDesc());
				cardListener.getIconView().setImageBitmap(adData.icon);
				cardListener.getCoverView().setImageBitmap(adData.cover);

				View contentView = cardListener.getContentView();
				if (contentView != null) {
					contentView.setVisibility(View.VISIBLE);
				}
				View close = cardListener.getCloseView();
				if (close != null) {
					close.setVisibility(View.GONE);
				}
				View loading = cardListener.getLoadingView();
				if (loading != null) {
					loading.setVisibility(View.VISIBLE);
				}
				adContainer.removeAllViews();
				adContainer.addView(cardListener.getRootView());
				cardListener.onBindComplete();

				mvNativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {
					@Override
					public void onAdLoaded(List<Campaign> campaigns, int template) {
					}

					@Override
					public void onAdLoadError(String message) {
					}

					@Override
					public void onAdFramesLoaded(List<Frame> frames) {
					}

					@Override
					public void onAdClick(Campaign campaign) {
						Log.e("Mobvista Native", "onAdClicked");
						if (cardListener != null) {
							cardListener.setAction("Mobvista Native Card");
						}
					}
				});
				// Clicks on the content view reach the handler listener above, which reports them
				// through setAction().
				mvNativeHandler.registerView(cardListener.getContentView(), campaign);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Gated by isFallbackEnabled(). A loader kept from an earlier card is released and reused
	 * instead of being recreated. When fallback is off or the stored self-ad data is empty,
	 * nothing is shown and no further entry is tried.
	 */
	private void showMarketCard(final Activity activity) {
		clearViews();
		if (cardConfig.isFallbackEnabled()) {
			if (marketLoader != null) {
				marketLoader.release();
			} else {
				marketLoader = new NativeAdLoader();
			}

			String selfAdData = PromoSettings.getSelfAdData(activity);
			if (!selfAdData.equals("")) {
				// A click first opens the market URL with the Play Store package set. If that
				// throws, the same intent without a package lets any app that handles the URL open
				// it.
				marketLoader.setListener(new NativeAdLoader.NativeAdListener() {
					@Override
					public void onAdClicked(AppInfo adInfo) {
						// 优先用 Google Play 打开，失败时交给其他应用
						if (adInfo != null) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.marketUrl));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setPackage("com.android.vending");
								activity.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.marketUrl));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(intent);
							}
						}
					}
				});
				marketLoader.showAd(activity, selfAdData, adContainer, cardListener);
			}
		}
	}

	/**
	 * Forwards the host's lifecycle to the Admob view only, and does nothing after clearViews() or
	 * destroyAdViews() have set it to null; resumeAdView() works the same way.
	 */
	public void pauseAdView() {
		if (admobView != null) {
			admobView.pause();
		}
	}

	public void resumeAdView() {
		if (admobView != null) {
			admobView.resume();
		}
	}

	/**
	 * After this, cardConfig is null, so any failure callback still pending stops the chain at
	 * showNextCard()'s null check. Unlike clearViews(), the container is not emptied here.
	 */
	public void destroyAdViews() {
		if (marketLoader != null) {
			marketLoader.release();
		}
		if (fanLoader != null && fanAd != null) {
			fanLoader.release(fanAd);
		}
		if (admobView != null) {
			admobView.setAdListener(null);
			admobView.destroy();
			admobView = null;
		}
		if (mobvistaLoader != null && mobvistaAd != null) {
			mobvistaLoader.release(mobvistaAd);
		}
		if (cardConfig != null) {
			cardConfig = null;
		}
		if (cardListener != null) {
			cardListener = null;
		}
	}

	/**
	 * Runs before every card attempt so that the previous Facebook ad and Admob view are released
	 * and the container is empty; the Mobvista and market loaders are left for destroyAdViews().
	 */
	public void clearViews() {
		if (fanLoader != null && fanAd != null) {
			fanLoader.release(fanAd);
		}
		if (admobView != null) {
			admobView.setAdListener(null);
			admobView.destroy();
			admobView = null;
		}
		if (adContainer != null) {
			adContainer.removeAllViews();
		}
	}
}
