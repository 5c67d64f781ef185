/*
 * Guice module that wires the application's message and check controllers at startup. Play builds
 * it with the runtime environment and configuration, neither of which configure reads. Each
 * binding is an eager singleton, so Guice creates every controller once, as soon as the injector
 * starts, rather than on first injection. Their constructor dependencies, such as the SIQ and SIES
 * controllers behind AdesController, are built at the same time, so a failing dependency stops
 * application startup.
 */
import com.google.inject.AbstractModule
import controller.CityController
import controllers.CheckController
import csv.controllers.{AquaBoxController, CSVController, ScadaController}
import alvoria.controller.AlvoriaController
import hydrometry.controller.HydrometryController
import solviVia.SolviViaController
import mail.MailImportController
import mis.MISController
import paratronic.ParatronicController
import play.api.{Configuration, Environment}
import seba.SebaController
import surfaceQualitometer.controller.SurfaceQualitometerController
import synop.controller.SynopController
import tidegauge.controller.TideGaugeController

class Module(environment: Environment, configuration: Configuration) extends AbstractModule {

  override def configure() = {
    // The order of bindings does not set creation order; Guice resolves dependencies between these
    // singletons itself.
    bind(classOf[CheckController]).asEagerSingleton()
    bind(classOf[AdesController]).asEagerSingleton()
    bind(classOf[ScadaController]).asEagerSingleton()
    bind(classOf[AquaBoxController]).asEagerSingleton()
    bind(classOf[SynopController]).asEagerSingleton()
    bind(classOf[CityController]).asEagerSingleton()
    bind(classOf[SolviViaController]).asEagerSingleton()
    bind(classOf[HydrometryController]).asEagerSingleton()
    bind(classOf[TideGaugeController]).asEagerSingleton()
    bind(classOf[SurfaceQualitometerController]).asEagerSingleton()
    bind(classOf[CSVController]).asEagerSingleton()
    bind(classOf[ParatronicController]).asEagerSingleton()
    bind(classOf[MISController]).asEagerSingleton()
    bind(classOf[AlvoriaController]).asEagerSingleton()
    bind(classOf[MailImportController]).asEagerSingleton()
    bind(classOf[SebaController]).asEagerSingleton()
  }
}
