/*
 * Declares the cloud module's Dagger graph. Its Singleton scope makes each @Singleton binding
 * exist once per component instance. The inject methods fill @Inject fields of objects the
 * framework creates itself. The getters hand graph objects to code reached through
 * ComponentProvider, such as fragments and workers. The factory is the only entry point for the
 * context, FileModule and HostApi, which become injectable instances.
 */
package com.meltarix.portal.android.onlinestorage.injection;

import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationDrawerFragment;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;
import com.meltarix.portal.android.onlinestorage.modules.FileModule;
import com.meltarix.portal.android.onlinestorage.network.CloudApi;
import com.meltarix.portal.android.onlinestorage.push.CloudPush;
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.transfer.service.DownloadWorker;
import com.meltarix.portal.android.onlinestorage.transfer.service.UploadWorker;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;

/**
 * The cloud module's own component. Java, so that Kotlin callers reach its getters both as
 * {@code getTransferQueueHelper()} and as {@code transferQueueHelper}.
 */
@Singleton
@Component(modules = OnlineStorageModule.class)
public interface OnlineStorageComponent {
    void inject(FileModule fileModule);

    void inject(NavigationDrawerFragment navigationDrawerFragment);

    void inject(DownloadWorker downloadWorker);

    void inject(UploadWorker uploadWorker);

    TransferQueueHelper getTransferQueueHelper();

    HostApi getHostApi();

    OnlineStorageAccountManager getOnlineStorageAccountManager();

    AutoUploadManager getAutoUploadManager();

    AppSettingsPreferences getAppSettingsPreferences();

    CloudApi getCloudApi();

    CloudPush getCloudPush();

    CancellableExecutor getCancellableExecutor();

    @Component.Factory
    interface Factory {
        OnlineStorageComponent create(
                @BindsInstance Context context,
                @BindsInstance FileModule fileModule,
                @BindsInstance HostApi hostApi);
    }
}
