/*
 * Runs the help menu. Clicking a row opens the user-info, language or guide screen, or asks the
 * data service for the latest version. The version reply arrives in handleResult, which compares
 * the server's version number with the installed one. A newer version shows a dialog whose button
 * opens the download link in a browser, and otherwise a toast is shown. initViews fills the
 * toolbar and the version label.
 */
package cn.com.daltalix.oxygen.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.daltalix.oxygen.activity.child.LangSwitcher_;
import cn.com.daltalix.oxygen.activity.child.UserGuideActivity_;
import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.entity.VersionInfo;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.view.ConfirmDialog2;

public class HelpActivity
  extends TopBaseActivity {
  RelativeLayout userInfoLayout;
  RelativeLayout langSwitchLayout;
  RelativeLayout updateLayout;
  RelativeLayout guideLayout;
  DataSerVice dataService;
  TextView versionText;
  String downloadUrl;
  ConfirmDialog2 updateDialog;
  
  // Removes spaces and prepends "http://" when missing
  public static String toHttpUrl(String paramString) {
    paramString = paramString.trim().replace(" ", "");
    if (!paramString.startsWith("http://") && !paramString.startsWith("https://")) {
      paramString = "http://" + paramString;
    }
    return paramString;
  }
  
  @Override
  public boolean isEventBusEnabled()
  {
    return true;
  }
  
  @Override
  public boolean isInputMethodEnabled()
  {
    return true;
  }
  
  @Override
  public void handleResult(final Result result)
  {
    // Only a successful reply to the version request is handled; other methods and failures fall
    // through silently. The first element of data is taken as the version info.
    if ((result.msg == 1) && ("jumper.helper.version.get".equals(result.method)))
    {
      final VersionInfo localVersionInfo = (VersionInfo)result.data.get(0);
      // Example: a server versionNo of 12 against an installed version code of 11 shows the
      // dialog, while 11 or lower shows the toast instead.
      if (localVersionInfo.versionNo > MyApplication_.getInstance().getVersionCode())
      {
        this.downloadUrl = localVersionInfo.downloadUrl;
        this.updateDialog = new ConfirmDialog2(this, new ConfirmDialog2.ConfirmListener()
        {
          @Override
          public void onClick(View paramAnonymousView)
          {
            // Opens the link captured from this reply rather than reading the downloadUrl field,
            // then dismisses the dialog.
            HelpActivity.this.openDownloadUrl(localVersionInfo.downloadUrl);
            HelpActivity.this.updateDialog.cancel();
          }
        });
        this.updateDialog.show();
        // The message is a fixed string, a newline, then the server's remark.
        this.updateDialog.getMessageView().setText(getString(2131624250) + "\n" + localVersionInfo.remark);
      }
      else
      {
        MyApplication_.getInstance().showToast(2131624251);
      }
    }
  }
  
  void checkUpdate()
  {
    this.dataService.getVersion();
  }
  
  void initViews()
  {
    MyApplication_.getInstance().addActivity(this);
    showBackButton();
    setRightText(2131624088);
    this.versionText.setText(getString(2131624089) + " V" + MyApplication_.getInstance().getVersionName());
  }
  
  void openDownloadUrl(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(Intent.ACTION_VIEW);
    // toHttpUrl guarantees a scheme, so ACTION_VIEW receives a full web URI.
    Uri localUri = Uri.parse(toHttpUrl(paramString));
    localIntent.setData(localUri);
    startActivity(localIntent);
  }
  
  void onItemClick(View paramView)
  {
    // The case values are the view ids of the four rows bound in HelpActivity_. An unlisted id
    // does nothing but the transition.
    switch (paramView.getId())
    {
      case 2131230918: 
        Intent localIntent = new Intent(this, UserInfoActivity_.class);
        startActivity(localIntent);
        break;
      case 2131230794: 
        checkUpdate();
        break;
      case 2131230915: 
        startActivity(new Intent(this, LangSwitcher_.class));
        // The language screen replaces this one, while the other targets stack on top of it.
        finish();
        break;
      case 2131231186: 
        startActivity(new Intent(this, UserGuideActivity_.class));
    }
    // The transition is applied after every click, including the update check, which opens no
    // screen itself.
    overridePendingTransition(2130772000, 2130772001);
  }
}
