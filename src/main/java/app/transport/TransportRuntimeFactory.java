package app.transport;

import dagger.internal.Factory;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;

import com.google.android.datatransport.runtime.scheduling.Scheduler;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * A Dagger factory. get() builds a new TransportRuntime on every call; the component wraps it in
 * DoubleCheck to keep a single one.
 */
public final class TransportRuntimeFactory implements Factory<TransportRuntime> {
  private final Provider<Clock> wallClockProvider;

  private final Provider<Clock> uptimeClockProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<Uploader> uploaderProvider;

  private final Provider<WorkInitializer> workInitializerProvider;

  public TransportRuntimeFactory(
      Provider<Clock> wallClockProvider,
      Provider<Clock> uptimeClockProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Uploader> uploaderProvider,
      Provider<WorkInitializer> workInitializerProvider) {
    this.wallClockProvider = wallClockProvider;
    this.uptimeClockProvider = uptimeClockProvider;
    this.schedulerProvider = schedulerProvider;
    this.uploaderProvider = uploaderProvider;
    this.workInitializerProvider = workInitializerProvider;
  }

  @Override
  public TransportRuntime get() {
    // Every get() resolves all five providers. Their order must match the TransportRuntime
    // constructor parameters.
    return newInstance(
        wallClockProvider.get(),
        uptimeClockProvider.get(),
        schedulerProvider.get(),
        uploaderProvider.get(),
        workInitializerProvider.get());
  }

  public static TransportRuntimeFactory create(
      Provider<Clock> wallClockProvider,
      Provider<Clock> uptimeClockProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Uploader> uploaderProvider,
      Provider<WorkInitializer> workInitializerProvider) {
    return new TransportRuntimeFactory(
        wallClockProvider,
        uptimeClockProvider,
        schedulerProvider,
        uploaderProvider,
        workInitializerProvider);
  }

  /**
   * Builds a runtime directly from ready instances, without going through providers.
   */
  public static TransportRuntime newInstance(
      Clock wallClock,
      Clock uptimeClock,
      Scheduler scheduler,
      Uploader uploader,
      WorkInitializer workInitializer) {
    return new TransportRuntime(wallClock, uptimeClock, scheduler, uploader, workInitializer);
  }
}
