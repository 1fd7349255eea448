package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.ExecutionModule_ExecutorFactory;
import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_PackageNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;

import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler_Factory;
import com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory;
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;

import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

/**
 * Builds the transport object graph. Providers wrapped in DoubleCheck create their value once and
 * share it; the others build a new instance on every get().
 */
final class DaggerTransportComponent extends TransportComponent {
  private Provider<Executor> executorProvider;

  private Provider<Context> contextProvider;

  private Provider creationContextFactoryProvider;

  private Provider schemaManagerProvider;

  private Provider<String> packageNameProvider;

  private Provider<SQLiteEventStore> eventStoreProvider;

  private Provider<SchedulerConfig> schedulerConfigProvider;

  private Provider<WorkScheduler> workSchedulerProvider;

  private Provider<DefaultScheduler> schedulerProvider;

  private Provider backendRegistryProvider;

  private Provider<Uploader> uploaderProvider;

  private Provider<WorkInitializer> workInitializerProvider;

  private Provider<TransportRuntime> transportRuntimeProvider;

  private DaggerTransportComponent(Context applicationContextParam) {

    initialize(applicationContextParam);

  }

  public static ComponentBuilder builder() {
    return new Builder();
  }

  /**
   * Order matters. Each factory captures the provider references it is given at create time, so a
   * provider used below must already be assigned here, or the factory would hold null.
   */
  private void initialize(final Context applicationContextParam) {

    this.executorProvider = DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());

    // The application context is bound as a fixed instance, not created by a factory.
    this.contextProvider = InstanceFactory.create(applicationContextParam);

    this.creationContextFactoryProvider =
        CreationContextFactory_Factory.create(
            contextProvider, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create());

    this.backendRegistryProvider =
        DoubleCheck.provider(MetadataBackendRegistry_Factory.create(contextProvider, creationContextFactoryProvider));

    this.schemaManagerProvider =
        SchemaManager_Factory.create(
            contextProvider,
            EventStoreModule_DbNameFactory.create(),
            EventStoreModule_SchemaVersionFactory.create());

    this.packageNameProvider =
        DoubleCheck.provider(EventStoreModule_PackageNameFactory.create(contextProvider));

    // A single shared SQLiteEventStore, passed in several roles below through raw Provider casts.
    // A type mismatch would only show up at get().
    this.eventStoreProvider =
        DoubleCheck.provider(
            SQLiteEventStore_Factory.create(
                TimeModule_EventClockFactory.create(),
                TimeModule_UptimeClockFactory.create(),
                EventStoreModule_StoreConfigFactory.create(),
                schemaManagerProvider,
                packageNameProvider));

    this.schedulerConfigProvider = SchedulingConfigModule_ConfigFactory.create(TimeModule_EventClockFactory.create());

    this.workSchedulerProvider =
        SchedulingModule_WorkSchedulerFactory.create(
            contextProvider,
            (Provider) eventStoreProvider,
            schedulerConfigProvider,
            TimeModule_UptimeClockFactory.create());

    this.schedulerProvider =
        DefaultScheduler_Factory.create(
            executorProvider,
            backendRegistryProvider,
            workSchedulerProvider,
            (Provider) eventStoreProvider,
            (Provider) eventStoreProvider);

    this.uploaderProvider =
        Uploader_Factory.create(
            contextProvider,
            backendRegistryProvider,
            (Provider) eventStoreProvider,
            workSchedulerProvider,
            executorProvider,
            (Provider) eventStoreProvider,
            TimeModule_EventClockFactory.create(),
            TimeModule_UptimeClockFactory.create(),
            (Provider) eventStoreProvider);

    this.workInitializerProvider =
        WorkInitializer_Factory.create(
            executorProvider,
            (Provider) eventStoreProvider,
            workSchedulerProvider,
            (Provider) eventStoreProvider);

    // DoubleCheck keeps one TransportRuntime per component. Its constructor calls
    // ensureContextsScheduled, so that call runs once per component.
    this.transportRuntimeProvider =
        DoubleCheck.provider(
            TransportRuntimeFactory.create(
                TimeModule_EventClockFactory.create(),
                TimeModule_UptimeClockFactory.create(),
                (Provider) schedulerProvider,
                uploaderProvider,
                workInitializerProvider));
  }

  @Override
  EventStore getEventStore() {
    return eventStoreProvider.get();
  }

  @Override
  TransportRuntime getTransportRuntime() {
    return transportRuntimeProvider.get();
  }

  /**
   * A null context is rejected by setApplicationContext. A context that was never set is rejected
   * by build().
   */
  private static final class Builder implements ComponentBuilder {
    private Context applicationContext;

    @Override
    public Builder setApplicationContext(Context applicationContextParam) {
      this.applicationContext = Preconditions.checkNotNull(applicationContextParam);
      return this;
    }

    @Override
    public TransportComponent build() {
      Preconditions.checkBuilderRequirement(applicationContext, Context.class);
      return new DaggerTransportComponent(applicationContext);
    }
  }
}
