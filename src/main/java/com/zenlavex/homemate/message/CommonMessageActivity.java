/*
 * Message screen for the current family, with one tab and pager page per message type.
 * messageTypes is built from the stored types of the family, led by MESSAGE_ALL, and is refilled
 * in place so the adapter keeps sharing the same list. A push message passed in the intent can add
 * its type and select that tab. onResume cancels notifications, marks messages read and asks for
 * the "messageType" table to be reloaded. Cloud load results or refresh events then rebuild the
 * tabs, keeping the page the user was on.
 */
package com.zenlavex.homemate.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.MessageType;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.dao.MessageManager;
import com.zenlavex.homemate.dao.MessageTypeManager;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.model.push.PushNotificationManager;
import com.zenlavex.homemate.roomfloor.widget.PagerSlidingTabStrip;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.zenlavex.homemate.view.popup.SelectMenu;
import com.zenlavex.homemate.view.popup.SelectMenuPopup;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息页面
 */
public class CommonMessageActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, LoadTableManager.LoadTableListener, PagerSlidingTabStrip.TabSelectCallback {

	private PushNotificationManager pushMessageManager;
	private NavigationBar navigationBar;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * 应该显示的messageType的集合
	 */
	private List<CommonMessageType> messageTypes;
	private MessageTypePagerAdapter adapter;
	/**
	 * Index of the selected page, updated by onPageSelected and recomputed by type after every
	 * reload.
	 */
	private int currentIndex = 0;
	private FragmentManager fragmentManager;//碎片管理器
	/**
	 * Result of the last loadMessageTypes, handed to the adapter so it knows the set of types
	 * changed.
	 */
	private boolean typesChanged = false;
	private boolean cleared = false;//是否删除了页面的消息(或者标示为已读)
	private RelativeLayout emptyLayout;//空的情况下显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_message);
		navigationBar = (NavigationBar) findViewById(R.id.navigationGreenBar);
		// the menu (settings, clear all) opens from the bar's right image
		navigationBar.setRightImage(R.drawable.btn_navbar_more_black);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabMessageType);
		viewPager = (ViewPager) findViewById(R.id.vpMessageContent);
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
		fragmentManager = getSupportFragmentManager();

		Intent intent = getIntent();//看是否是新的消息进入的
		// Runs before refreshViews so messageTypes and currentIndex are ready when the adapter is
		// first created.
		handleIntent(intent);


		pushMessageManager = PushNotificationManager.getInstance(mAppContext);
		// Registered here and removed in onDestroy; results arrive in onLoadResult.
		LoadTableManager.getInstance(mAppContext).addLoadListener(this);
		refreshViews();
		bindListeners();
	}

	/**
	 * 刷新页面
	 */
	private void refreshViews() {
		setupViewPager();
		//当messageTypes为null或者为空的情况下，显示emptyView
		updateEmptyState();
	}


	/**
	 * 调用此方法会判断 adapter 是否为null
	 * null则新建item适配器并且加载;
	 * 否则刷新列表
	 */
	private void setupViewPager() {
		if (viewPager != null) {
			if (adapter == null) {
				//* 碎片管理器  messageTypes 碎片集合(根据messageType.type来判断)
				adapter = new MessageTypePagerAdapter(this, fragmentManager, messageTypes);
				adapter.setChanged(typesChanged);
				viewPager.setAdapter(adapter);
				tabStrip.setViewPager(viewPager, currentIndex);
				// A limit of one less than the number of enum values keeps every possible page
				// alive, so switching tabs never recreates fragments.
				viewPager.setOffscreenPageLimit(CommonMessageType.values().length - 1);
				viewPager.setCurrentItem(currentIndex, true);
			} else {
				//奖数据更新
				adapter.setMessageTypes(messageTypes);
				adapter.setChanged(typesChanged);
				adapter.notifyDataSetChanged();
				viewPager.setCurrentItem(currentIndex, true);
				tabStrip.refreshTabs();//更新变化的列表
			}
		}
	}

	/**
	 * 更新布局数据
	 * 0.显示空置view
	 * 1.加载消息通知的数据的view
	 */
	private void updateEmptyState() {
		// The list is empty when the family has no stored types and no push message supplied one.
		if (CollectionUtil.isEmpty(messageTypes)) {
			viewPager.setVisibility(View.GONE);
			tabStrip.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			viewPager.setVisibility(View.VISIBLE);
			tabStrip.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 读取消息类型
	 * 查询家庭内的消息的类型
	 * 并在 messageTypes 中放入对应的消息类型
	 * 只有初始为null的情况下才新建List
	 * 将合并过滤后的list复制到初始化的list中以便其他地方能引用
	 *
	 * @return 是否改过
	 */
	private boolean loadMessageTypes() {
		if (messageTypes == null) {//初始化空列表
			messageTypes = new ArrayList<>();
		}
		// MESSAGE_ALL is added only when at least one stored type exists, so an empty database
		// gives an empty list.
		List<CommonMessageType> result = new ArrayList<>();
		List<MessageType> messageTypeList = MessageTypeManager.getInstance().getMessageTypes(familyId);
		boolean changed = false;//最终返回的是否改消息的提示
		if (!CollectionUtil.isEmpty(messageTypeList)) {//不空就添加，全部消息类型
			result.add(CommonMessageType.MESSAGE_ALL);//添加所有消息类型
			for (MessageType messageType : messageTypeList) {
				int type = messageType.getType();//将消息类型转为通用消息类型
				CommonMessageType commonMessageType = CommonMessageType.valueOf(type);
				if (commonMessageType != null) {
					result.add(commonMessageType);
				} else {
					DebugLog.getMain().error("值类型错误：" + messageType);
				}
			}
		}
		// Reports a change only when old and new lists are the same size and the old one has a
		// type missing from the new. Example: old [ALL, A, B], new [ALL, A, C] → removeAll leaves
		// [B] → true. Lists of different sizes give false.
		if (messageTypes.size() > 0 && messageTypes.size() == result.size()) {
			messageTypes.removeAll(result);//已包含消息不做处理
			//messageTypes 中存在新列表没有的类型则返回true，否则返回false
			if (!CollectionUtil.isEmpty(messageTypes)) {
				changed = true;
			}
		}
		// Clearing and refilling keeps the same list object that the adapter holds.
		messageTypes.clear();//清空原数据
		messageTypes.addAll(result);//添加映射后的消息
		return changed;
	}

	/**
	 * Linear scan that returns the first position whose type index matches; when nothing matches,
	 * the first tab is used.
	 */
	private int findIndexByType(int msgType) {
		int index = 0;
		if (!CollectionUtil.isEmpty(messageTypes)) {
			for (int i = 0; i < messageTypes.size(); i++) {
				if (messageTypes.get(i).getMessageTypeIndex() == msgType) {//根据消息类型查询对应的下标
					index = i;
					break;
				}
			}
		}
		return index;//这里默认返回0
	}

	private boolean containsType(int type) {
		boolean result = false;
		if (!CollectionUtil.isEmpty(messageTypes)) {
			for (int i = 0; i < messageTypes.size(); i++) {
				if (messageTypes.get(i).getMessageTypeIndex() == type) {
					result = true;
					break;
				}
			}
		}
		return result;//是否包含已知的消息类型(从消息列表拆解出来)
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unread state is cleared first, then a cloud reload of the family's message types is
		// requested.
		syncMessageState();
		LoadTableManager.getInstance(mAppContext).loadTable(
				LoadParam.getLoadFamilySingleTableParam(mAppContext, familyId, "messageType"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);//判断消息类型
		setupViewPager();//执行数据刷新
		updateEmptyState();
	}

	private void handleIntent(Intent intent) {
		// Types are reloaded on every call, so onNewIntent also picks up types added since the
		// screen opened.
		typesChanged = loadMessageTypes();
		boolean newIntent = intent != null && intent.getExtras() != null;
		if (newIntent) {
			InfoPushMsg infoPushMsg = (InfoPushMsg) intent.getExtras().getSerializable("infoPushMsg");
			if (infoPushMsg != null) {
				final int messageType = MessageTypeMapper.toMessageTypeIndex(infoPushMsg.getInfoType());//判定消息类型的int值
				// A pushed type that the family's stored types lack is added so its tab exists and
				// can be selected.
				if (!containsType(messageType)) {
					if (CollectionUtil.isEmpty(messageTypes)) {
						messageTypes.add(CommonMessageType.MESSAGE_ALL);
					}
					// -1 means the mapper found no type for the push info type; then only
					// MESSAGE_ALL may have been added.
					if (messageType != -1) {//非默认值方才添加进来
						CommonMessageType commonMessageType = CommonMessageType.valueOf(messageType);
						if (commonMessageType != null) {
							messageTypes.add(commonMessageType);
						}
					}
					// Sorts ascending by type index so a type added from a push lands in the same
					// order as stored types.
					Collections.sort(messageTypes, new Comparator() {//按类型下标排序
						@Override
						public int compare(Object lhs, Object rhs) {
							return compareByIndex((CommonMessageType) lhs, (CommonMessageType) rhs);
						}

						public int compareByIndex(CommonMessageType lhs, CommonMessageType rhs) {
							return lhs.getMessageTypeIndex() - rhs.getMessageTypeIndex();
						}
					});
				}
				currentIndex = findIndexByType(messageType);//根据内部消息类型查询下标
				DebugLog.getMain().debug("收到类型：" + messageType + ",转化为index：" + currentIndex);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resets the static flag on PushNotificationManager whenever this screen leaves the
		// foreground.
		PushNotificationManager.suppressNotifications = false;
	}

	private void syncMessageState() {
		pushMessageManager.cancelAllNotifications();
		// Every message of this user in the family is marked read, not only those on the visible
		// tab.
		MessageManager.getInstance().markAllRead(userId, familyId);
	}

	/**
	 * Tells callers whether the user cleared all messages from the menu before this screen
	 * finished.
	 */
	public boolean isCleared() {
		return cleared;
	}

	/**
	 * 绑定监听器
	 * 监听消息列表界面的页码变化
	 */
	private void bindListeners() {
		viewPager.addOnPageChangeListener(this);
		tabStrip.setmPagerSelectCallBack(this);//支持再次点击的监听
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 右侧按钮按下
	 * 显示设置信息
	 *
	 * @param v
	 */
	@Override
	public void onBarRightClick(View v) {
		super.onBarRightClick(v);
		showPopupMenu();//显示自定义的下拉框
	}

	/**
	 * 左侧按钮按下
	 * 返回按钮
	 *
	 * @param v
	 */
	@Override
	public void onBarLeftClick(View v) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoadTableManager.getInstance(mAppContext).removeLoadListener(this);
		// Syncing again on destroy also marks read any messages that arrived while the screen was
		// open.
		syncMessageState();
	}

	@Override
	public void onBackPressed() {
		final String umengKey = getString(R.string.MTAClick_AllMessage_Back);//消息界面返回计数
		StatService.trackCustomKVEvent(mAppContext, umengKey, null);
		// Opens MainActivity first when it is not in the activity stack, so going back never
		// leaves the app without its main screen.
		if (!ActivityStack.getInstance().isActivityRunning(MainActivity.class.getName())) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		startMainActivity();
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	private void showPopupMenu() {
		SelectMenuPopup popupWindow = new SelectMenuPopup(mAppContext);
		SelectMenu settingMenu = new SelectMenu(getString(R.string.message_setting));
		SelectMenu clearMenu = new SelectMenu(getString(R.string.message_clear));
		//添加条目对象
		popupWindow.addAction(settingMenu);
		popupWindow.addAction(clearMenu);
		popupWindow.setItemOnClickListener(new SelectMenuPopup.PopupWindowOnItemClickListener() {

			@Override
			public void onItemClick(SelectMenu item, int position) {
				// Positions follow the order of addAction: 0 is settings, any other is clear.
				if (position == 0) {//设置
					Intent intent = new Intent(mAppContext, MessageSettingActivity.class);
					startActivity(intent);
				} else {//清除所有消息
					CustomizeDialog dialog = new CustomizeDialog(mContext);
					// The first button has no listener; only the second clears the messages and
					// closes the screen.
					dialog.showTwoBtnCustomDialog(getString(R.string.message_clear_confirm), getString(R.string.message_clear), new OnBtnClickL[]{null, new OnBtnClickL() {
						@Override
						public void onBtnClick() {
							dialog.dismiss();
							MessageManager.getInstance().clearMessages(userId, familyId);//清空消息
							cleared = true;
							finish();
						}
					}});
				}
			}
		});
		popupWindow.show(navigationBar.getRightImageView());
	}

	/**
	 * 再次点击tabStrip的回调
	 *
	 * @param position
	 */
	@Override
	public void onTabReselected(int position) {
		// Tapping the selected tab again scrolls its current fragment's list to the top.
		if (adapter != null) {
			if (adapter.getCurrentFragment() != null) {
				adapter.getCurrentFragment().scrollToTop();
			}
		}
	}

	@Override
	protected void onRefresh(ViewEvent event) {
		super.onRefresh(event);

		// Reloads only when the event reports the messageType or messageCommon table as loaded.
		if (isLoadedTables(event, "messageType", "messageCommon")) {
			reloadMessages();
		}
	}

	@Override
	public void onLoadResult(LoadTarget loadTarget, boolean fromCloud, int failReason) {
		if (!isFinishingOrDestroyed()) {
			// Acts only on a successful (failReason 0) cloud load while the activity is still
			// alive; local results are ignored.
			if (failReason == 0) {
				if (fromCloud && loadTarget != null) {
					DebugLog.getLoad().info(loadTarget.tableName + "读表完成");
					reloadMessages();
				}
			}
		}
	}

	/**
	 * 重新加载消息类型并刷新界面
	 */
	private void reloadMessages() {

		if (viewPager != null) {
			currentIndex = viewPager.getCurrentItem();//记录刷新之前的页码
		}

		// Stays 0 when the list is empty or the saved index is out of range.
		int lastFragmentTypeId = 0;
		if (!CollectionUtil.isEmpty(messageTypes) && currentIndex < messageTypes.size()) {
			lastFragmentTypeId = messageTypes.get(currentIndex).getMessageTypeIndex();//判定消息类型
		}

		typesChanged = loadMessageTypes();
		// Restores the page by type, not by position. Example: the user is on position 2 showing
		// type 5; after reload type 5 is at position 1, so currentIndex becomes 1. If type 5 is
		// gone, the first tab is used.
		currentIndex = findIndexByType(lastFragmentTypeId);
		refreshViews();
	}

}
