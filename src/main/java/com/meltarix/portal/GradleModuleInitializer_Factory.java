/*
 * Builds GradleModuleInitializer objects for a dependency-injection graph from twenty-one Provider
 * handles, one for each constructor argument. The constructor and the static create method only
 * store those handles, and nothing is resolved until get is called. Each get call asks every
 * provider for a value in a fixed order and hands the results to newInstance. newInstance then
 * calls the GradleModuleInitializer constructor with the values in that same order. newInstance
 * can also be called directly with ready-made objects when no providers are at hand.
 */
package com.meltarix.portal;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.core.MailComposeModulePlugin;
import com.meltarix.portal.core.MailDraftSyncModuleAdapter;
import com.meltarix.portal.core.MailOutboxSyncModuleAdapter;
import com.meltarix.portal.core.MailPgpModulePlugin;
import com.meltarix.portal.core.MailSyncModuleAdapterImpl;
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl;
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl;
import com.meltarix.portal.gradlemoduleadapter.DomainsModuleAdapter;
import com.meltarix.portal.gradlemoduleadapter.NetIdModuleAdapterImpl;
import com.meltarix.portal.trackandtrace.TrackAndTraceAdapter;
import com.meltarix.portal.tracking.TrackingModulePlugin;
import com.meltarix.portal.trackingcrashes.TrackingCrashesAdapterImpl;
import com.meltarix.portal.trusteddialog.TrustedDialogAdapter;
import com.meltarix.portal.ui.login.MailLoginAdapter;
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl;
import com.meltarix.portal.ui.newsletter.LottieColorsProviderImpl;
import com.meltarix.portal.ui.newsletter.NewsletterWebViewAdapterImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import okhttp3.OkHttpClient;

/**
 * Dagger's Factory is a Provider subtype, so an instance can be handed anywhere a Provider of
 * GradleModuleInitializer is expected. It keeps no built object and does no caching, so any
 * scoping must come from whatever wraps it.
 */
public final class GradleModuleInitializer_Factory implements Factory<GradleModuleInitializer> {
  /**
   * Each field holds a provider, not a value, and is dereferenced only inside get. A dependency
   * that is costly or not yet ready is therefore not touched when this factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<TrackingModulePlugin> trackingModulePluginProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<DomainsModuleAdapter> domainsModuleAdapterProvider;

  private final Provider<MailComposeModulePlugin> mailComposeModulePluginProvider;

  private final Provider<MailPgpModulePlugin> mailPgpModulePluginProvider;

  private final Provider<MailDraftSyncModuleAdapter> mailDraftSyncModuleAdapterProvider;

  private final Provider<MailOutboxSyncModuleAdapter> mailOutboxSyncModuleAdapterProvider;

  private final Provider<MailSyncModuleAdapterImpl> mailSyncModuleAdapterProvider;

  private final Provider<TrackAndTraceAdapter> trackAndTraceAdapterProvider;

  private final Provider<MailLoginAdapter> mailLoginAdapterProvider;

  private final Provider<TrustedDialogAdapter> trustedDialogAdapterProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<MailListModuleAdapterImpl> mailListModuleAdapterProvider;

  private final Provider<NewsletterWebViewAdapterImpl> newsletterWebviewModuleAdapterProvider;

  /**
   * Despite its name, this field is a Provider wrapping a LottieColorsProviderImpl. In get it is
   * unwrapped with .get(), while in newInstance the parameter with the same name is already the
   * LottieColorsProviderImpl itself.
   */
  private final Provider<LottieColorsProviderImpl> lottieColorsProvider;

  private final Provider<SecurityVerificationModuleAdapterImpl> securityVerificationModuleAdapterProvider;

  /**
   * Requested only by the type CoroutineDispatcher, so the dispatcher that arrives here as
   * backgroundDispatcher is whichever one the graph binds to that type.
   */
  private final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  private final Provider<NetIdModuleAdapterImpl> netIdModuleAdapterProvider;

  private final Provider<TrackingCrashesAdapterImpl> trackingCrashesAdapterProvider;

  private final Provider<AuthenticationModuleAdapterImpl> authenticationModuleAdapterProvider;

  /**
   * Stores the providers as given, with no null checks and without calling any of them. A null
   * provider only shows up as a NullPointerException on the first get, not here.
   */
  public GradleModuleInitializer_Factory(Provider<Context> contextProvider,
      Provider<TrackingModulePlugin> trackingModulePluginProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<DomainsModuleAdapter> domainsModuleAdapterProvider,
      Provider<MailComposeModulePlugin> mailComposeModulePluginProvider,
      Provider<MailPgpModulePlugin> mailPgpModulePluginProvider,
      Provider<MailDraftSyncModuleAdapter> mailDraftSyncModuleAdapterProvider,
      Provider<MailOutboxSyncModuleAdapter> mailOutboxSyncModuleAdapterProvider,
      Provider<MailSyncModuleAdapterImpl> mailSyncModuleAdapterProvider,
      Provider<TrackAndTraceAdapter> trackAndTraceAdapterProvider,
      Provider<MailLoginAdapter> mailLoginAdapterProvider,
      Provider<TrustedDialogAdapter> trustedDialogAdapterProvider,
      Provider<Preferences> preferencesProvider,
      Provider<MailListModuleAdapterImpl> mailListModuleAdapterProvider,
      Provider<NewsletterWebViewAdapterImpl> newsletterWebviewModuleAdapterProvider,
      Provider<LottieColorsProviderImpl> lottieColorsProvider,
      Provider<SecurityVerificationModuleAdapterImpl> securityVerificationModuleAdapterProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<NetIdModuleAdapterImpl> netIdModuleAdapterProvider,
      Provider<TrackingCrashesAdapterImpl> trackingCrashesAdapterProvider,
      Provider<AuthenticationModuleAdapterImpl> authenticationModuleAdapterProvider) {
    // The assignment order mirrors the parameter list, which in turn mirrors the
    // GradleModuleInitializer constructor. Keeping these lists aligned is what lets get and
    // newInstance pass values by position.
    this.contextProvider = contextProvider;
    this.trackingModulePluginProvider = trackingModulePluginProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.domainsModuleAdapterProvider = domainsModuleAdapterProvider;
    this.mailComposeModulePluginProvider = mailComposeModulePluginProvider;
    this.mailPgpModulePluginProvider = mailPgpModulePluginProvider;
    this.mailDraftSyncModuleAdapterProvider = mailDraftSyncModuleAdapterProvider;
    this.mailOutboxSyncModuleAdapterProvider = mailOutboxSyncModuleAdapterProvider;
    this.mailSyncModuleAdapterProvider = mailSyncModuleAdapterProvider;
    this.trackAndTraceAdapterProvider = trackAndTraceAdapterProvider;
    this.mailLoginAdapterProvider = mailLoginAdapterProvider;
    this.trustedDialogAdapterProvider = trustedDialogAdapterProvider;
    this.preferencesProvider = preferencesProvider;
    this.mailListModuleAdapterProvider = mailListModuleAdapterProvider;
    this.newsletterWebviewModuleAdapterProvider = newsletterWebviewModuleAdapterProvider;
    this.lottieColorsProvider = lottieColorsProvider;
    this.securityVerificationModuleAdapterProvider = securityVerificationModuleAdapterProvider;
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
    this.netIdModuleAdapterProvider = netIdModuleAdapterProvider;
    this.trackingCrashesAdapterProvider = trackingCrashesAdapterProvider;
    this.authenticationModuleAdapterProvider = authenticationModuleAdapterProvider;
  }

  /**
   * Returns a fresh GradleModuleInitializer on every call, because newInstance always uses new.
   * Two calls made against the same providers give two distinct initializers.
   */
  @Override
  public GradleModuleInitializer get() {
    // Java evaluates arguments left to right, so the providers are queried from contextProvider
    // through to authenticationModuleAdapterProvider. If one of them throws, the later ones are
    // never asked and no instance is built. Whether two get calls share dependency objects depends
    // on each provider, not on this method.
    return newInstance(contextProvider.get(), trackingModulePluginProvider.get(), okHttpClientProvider.get(), domainsModuleAdapterProvider.get(), mailComposeModulePluginProvider.get(), mailPgpModulePluginProvider.get(), mailDraftSyncModuleAdapterProvider.get(), mailOutboxSyncModuleAdapterProvider.get(), mailSyncModuleAdapterProvider.get(), trackAndTraceAdapterProvider.get(), mailLoginAdapterProvider.get(), trustedDialogAdapterProvider.get(), preferencesProvider.get(), mailListModuleAdapterProvider.get(), newsletterWebviewModuleAdapterProvider.get(), lottieColorsProvider.get(), securityVerificationModuleAdapterProvider.get(), backgroundDispatcherProvider.get(), netIdModuleAdapterProvider.get(), trackingCrashesAdapterProvider.get(), authenticationModuleAdapterProvider.get());
  }

  /**
   * Static alias for the constructor with identical parameters, so callers can obtain the factory
   * without using new. It adds no checks, copying or caching of its own.
   */
  public static GradleModuleInitializer_Factory create(Provider<Context> contextProvider,
      Provider<TrackingModulePlugin> trackingModulePluginProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<DomainsModuleAdapter> domainsModuleAdapterProvider,
      Provider<MailComposeModulePlugin> mailComposeModulePluginProvider,
      Provider<MailPgpModulePlugin> mailPgpModulePluginProvider,
      Provider<MailDraftSyncModuleAdapter> mailDraftSyncModuleAdapterProvider,
      Provider<MailOutboxSyncModuleAdapter> mailOutboxSyncModuleAdapterProvider,
      Provider<MailSyncModuleAdapterImpl> mailSyncModuleAdapterProvider,
      Provider<TrackAndTraceAdapter> trackAndTraceAdapterProvider,
      Provider<MailLoginAdapter> mailLoginAdapterProvider,
      Provider<TrustedDialogAdapter> trustedDialogAdapterProvider,
      Provider<Preferences> preferencesProvider,
      Provider<MailListModuleAdapterImpl> mailListModuleAdapterProvider,
      Provider<NewsletterWebViewAdapterImpl> newsletterWebviewModuleAdapterProvider,
      Provider<LottieColorsProviderImpl> lottieColorsProvider,
      Provider<SecurityVerificationModuleAdapterImpl> securityVerificationModuleAdapterProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<NetIdModuleAdapterImpl> netIdModuleAdapterProvider,
      Provider<TrackingCrashesAdapterImpl> trackingCrashesAdapterProvider,
      Provider<AuthenticationModuleAdapterImpl> authenticationModuleAdapterProvider) {
    // Forwards each provider unchanged to the constructor parameter at the same position.
    return new GradleModuleInitializer_Factory(contextProvider, trackingModulePluginProvider, okHttpClientProvider, domainsModuleAdapterProvider, mailComposeModulePluginProvider, mailPgpModulePluginProvider, mailDraftSyncModuleAdapterProvider, mailOutboxSyncModuleAdapterProvider, mailSyncModuleAdapterProvider, trackAndTraceAdapterProvider, mailLoginAdapterProvider, trustedDialogAdapterProvider, preferencesProvider, mailListModuleAdapterProvider, newsletterWebviewModuleAdapterProvider, lottieColorsProvider, securityVerificationModuleAdapterProvider, backgroundDispatcherProvider, netIdModuleAdapterProvider, trackingCrashesAdapterProvider, authenticationModuleAdapterProvider);
  }

  /**
   * Builds the instance from objects that are already resolved, bypassing every provider. get
   * relies on this method, and it is public and static so it can also be called without a factory
   * instance.
   */
  public static GradleModuleInitializer newInstance(Context context,
      TrackingModulePlugin trackingModulePlugin, OkHttpClient okHttpClient,
      DomainsModuleAdapter domainsModuleAdapter, MailComposeModulePlugin mailComposeModulePlugin,
      MailPgpModulePlugin mailPgpModulePlugin, MailDraftSyncModuleAdapter mailDraftSyncModuleAdapter,
      MailOutboxSyncModuleAdapter mailOutboxSyncModuleAdapter,
      MailSyncModuleAdapterImpl mailSyncModuleAdapter, TrackAndTraceAdapter trackAndTraceAdapter,
      MailLoginAdapter mailLoginAdapter, TrustedDialogAdapter trustedDialogAdapter,
      Preferences preferences, MailListModuleAdapterImpl mailListModuleAdapter,
      NewsletterWebViewAdapterImpl newsletterWebviewModuleAdapter,
      LottieColorsProviderImpl lottieColorsProvider,
      SecurityVerificationModuleAdapterImpl securityVerificationModuleAdapter,
      CoroutineDispatcher backgroundDispatcher, NetIdModuleAdapterImpl netIdModuleAdapter,
      TrackingCrashesAdapterImpl trackingCrashesAdapter,
      AuthenticationModuleAdapterImpl authenticationModuleAdapter) {
    // The argument order follows the GradleModuleInitializer constructor. If that constructor
    // gains, loses or reorders a parameter, this call must change with it, along with the
    // parameter lists of newInstance, create and the factory constructor, the fields, and the
    // argument list in get.
    return new GradleModuleInitializer(context, trackingModulePlugin, okHttpClient, domainsModuleAdapter, mailComposeModulePlugin, mailPgpModulePlugin, mailDraftSyncModuleAdapter, mailOutboxSyncModuleAdapter, mailSyncModuleAdapter, trackAndTraceAdapter, mailLoginAdapter, trustedDialogAdapter, preferences, mailListModuleAdapter, newsletterWebviewModuleAdapter, lottieColorsProvider, securityVerificationModuleAdapter, backgroundDispatcher, netIdModuleAdapter, trackingCrashesAdapter, authenticationModuleAdapter);
  }
}
