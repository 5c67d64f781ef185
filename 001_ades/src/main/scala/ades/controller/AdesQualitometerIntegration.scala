/*
 * Loads a station's sample XML into the database one sample at a time, in document order. Each
 * sample becomes an operation row, then a sample row, an optional finality row and a batch of
 * analyses, each analysis with an optional specimen. Every contributor id is resolved through a
 * buffer owned by the caller, which this code fills in place so later samples and calls reuse the
 * ids. Once a sample's analyses are stored, the operation and sample rows are updated with the
 * values on which all those analyses agree. A failed insert at one level is logged and skips only
 * the steps that need its id, while a missing required XML element throws and ends the loop.
 */
package ades.controller

import javax.inject.Inject
import javax.inject.Singleton

import scala.collection.mutable.ListBuffer
import scala.xml.NodeSeq

import ades.dao.ContributorDao
import ades.dao.rpc.StationDao
import ades.dao.siq.AnalysisDao
import ades.dao.siq.FinalitySamplingDao
import ades.dao.siq.OperationDao
import ades.dao.siq.SampleDao
import ades.dao.siq.SpecimenDao
import ades.model.Contributor
import ades.model.siq.Analysis
import ades.model.siq.FinalitySampling
import ades.model.siq.Operation
import ades.model.siq.Specimen
import ades.parser.OperationParser
import ades.parser.SampleParser
import fr.belrabex.daeau.job.model.JobState
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.JobLogUtil
import util.SortDateTime

@Singleton
class AdesQualitometerIntegration @Inject()(implicit logUtil: LogUtil, operationDao: OperationDao,
                                            sampleDao: SampleDao, specimenDao: SpecimenDao,
                                            analysisDao: AnalysisDao,
                                            finalitySamplingDao: FinalitySamplingDao,
                                            contributorDao: ContributorDao,
                                            stationDao: StationDao, jobLogUtil: JobLogUtil)
    extends SortDateTime with Producer {

    /**
     * The caller's contributorBuffer is mutated in place, so ids resolved here stay available to
     * the caller and to later calls. The samples are processed in order, and each one commits its
     * own rows before the next one starts.
     */
    def insertMeasures(samplesXml: NodeSeq, bss: String, qualitometerId: Double, jobExecutionId: Long,
                       contributorBuffer: ListBuffer[(Double, String)]) = {
        val allAnalyses = ListBuffer.empty[Analysis]

        samplesXml.foreach(sampleXml => {

            val supportXml = (sampleXml \ "Support" \ "CdSupport").text
            val support = supportXml.length match {
                case 1 => "0" + supportXml + "1"
                case 2 => supportXml + "1"
                case _ => supportXml
            }
            // Each sample must carry an Intervenant element; with none, head throws and stops the
            // remaining samples, while those already handled stay inserted.
            val contributor = Contributor.parseAdes((sampleXml \ "Intervenant").head)
            val contributorId = getContributorId(contributor, contributorBuffer)

            // The station's points are fetched again for every sample and are passed to the
            // operation parser together with the resolved contributor id.
            val qualitometerPoints = stationDao.getQualitometerPoints(bss)
            // The parser returns an Either: Left carries an error message that goes to both the
            // application log and the job log, and Right carries the operation to insert.
            val operation = OperationParser.parse(sampleXml, qualitometerId, qualitometerPoints,
                contributorId)

            operation match {
                case Right(operation: Operation) =>
                    // If the operation is not inserted, this sample's sample row, finality and
                    // analyses are all skipped, and the loop goes on to the next sample.
                    operationDao.insert(operation, jobExecutionId) match {
                        case Some(operationId) =>
                            jobLogUtil.log(jobExecutionId, JobState.INFO, "Operation " + operationId +
                                " dated " + operation.start + " inserted in database", bss)
                            logUtil.info("Operation insert in database for station " + bss)

                            val sample = SampleParser.parse(sampleXml, qualitometerId, operationId,
                                contributorId)
                            // The sample row is inserted under the new operation id. If this
                            // fails, the finality and all analyses of this sample are skipped, but
                            // the operation row already inserted stays.
                            sampleDao.insert(sample) match {
                                case Some(sampleId) =>
                                    logUtil.info("Sample insert in database for station " + bss)
                                    jobLogUtil.log(jobExecutionId, JobState.INFO, "Sample " + sampleId +
                                        " inserted in database", bss)
                                    // Only the first CdFinalite is recorded. A sample without one
                                    // still keeps its analyses.
                                    val finality = (sampleXml \ "FinPrel" \ "CdFinalite").headOption
                                    finality match {
                                        case Some(f) =>
                                            val finalitySampling = new FinalitySampling(sampleId,
                                                f.text, qualitometerId)
                                            finalitySamplingDao.insert(finalitySampling)
                                            logUtil.info("Finality insert in databse for station " + bss)
                                        case None => logUtil.error("Finality not insert in database for" +
                                            " station " + bss)
                                    }

                                    // Each Analyse element yields one Analysis, built from the
                                    // parsed sample, its new id, the resolved producer and lab ids
                                    // and the specimen id, if there is one.
                                    val analyses = (sampleXml \ "Analyse").map(analysis => {

                                        // Holds the result of the specimen insert, or None when no
                                        // specimen could be parsed from EchantAnalyse or when the
                                        // insert threw.
                                        val specimenId = {
                                            val specimen =
                                                Specimen.parseAdes((analysis \ "EchantAnalyse").headOption,
                                                    sample, sampleId)
                                            specimen match {
                                                case Some(e) => {
                                                    // A failed specimen insert is only logged, and the
                                                    // analysis is still kept with no specimen id.
                                                    try {
                                                        specimenDao.insert(e)
                                                    } catch {
                                                        case ex: Exception =>
                                                            logUtil.error(ex.getMessage); None
                                                    }
                                                }
                                                case None => None
                                            }
                                        }

                                        // Each analysis must carry IntProdAna and IntLab elements,
                                        // or head throws and aborts the loop.
                                        val producer = Contributor.parseAdes((analysis \ "IntProdAna").head)
                                        // Producer and lab go through the same buffer as the
                                        // sample's contributor, so a lab already seen in an
                                        // earlier sample or analysis reuses the cached id and
                                        // makes no database call.
                                        val producerId = getContributorId(producer, contributorBuffer)

                                        val labo = Contributor.parseAdes((analysis \ "IntLab").head)
                                        val laboId = getContributorId(labo, contributorBuffer)
                                        Analysis.parseAdes(analysis, sample, sampleId, producerId, laboId, specimenId)

                                    }).seq
                                    // All analyses of one sample are stored in a single call keyed
                                    // by the station code. When there are no Analyse elements, an
                                    // empty list is passed and the updates below find no groups.
                                    analysisDao.insert(bss, analyses)
                                    jobLogUtil.log(jobExecutionId, JobState.INFO, analyses.size +
                                        " inserted in database", bss)
                                    logUtil.info(analyses.length +
                                        " Analyses insert in database for station " + bss)
                                    // These updates read the in-memory analyses, so they run after
                                    // the batch insert and use the operation and sample ids
                                    // returned above.
                                    this.updateOperation(analyses, operationId, qualitometerId)
                                    this.updateSample(analyses, sampleId, qualitometerId)
                                    logUtil.info("Pre-add analyses to list => " + analyses.size)
                                    allAnalyses ++= analyses
                                    logUtil.info("Post-add analyses to list => " + analyses.size)
                                case None => logUtil.error("Sample not insert in database for station " + bss)
                            }
                            // This branch yields Some(sample) whenever the operation was inserted,
                            // including when the sample insert itself failed.
                            Some(sample)
                        case None => logUtil.error("Operation not insert in database for station " + bss)
                            None
                    }
                case Left(e) =>
                    logUtil.error(e)
                    jobLogUtil.log(jobExecutionId, JobState.ERROR, e, bss)
                    None
            }
        })
    }

    /**
     * The buffer maps a known code to its id across calls, so each contributor reaches the
     * database once per buffer. A contributor with neither a sandre nor a siret code gets None and
     * is never inserted.
     */
    def getContributorId(contributor: Contributor, contributorBuffer: ListBuffer[(Double, String)]): Option[Double] = {
        // A buffer entry matches when its code equals the contributor's sandre or siret code.
        // Example: with (12.0, "ABC") in the buffer, a contributor whose sandre is Some("ABC")
        // gets Some(12.0) without touching the database.
        contributorBuffer.find(c => (contributor.sandre.isDefined && c._2 == contributor.sandre.get)
            || (contributor.siret.isDefined && c._2 == contributor.siret.get)) match {
                case Some(knownContributor) => Some(knownContributor._1)
                case None =>
                    if (!contributor.sandre.isDefined && !contributor.siret.isDefined) None
                    else {
                        contributorDao.getOrInsert(contributor) match {
                            case Some(id) =>
                                // The cached key is sandre when present, else siret. A contributor
                                // first seen with both codes and later with only its siret misses
                                // the cache and goes through getOrInsert again.
                                contributorBuffer += Tuple2(id, contributor.sandre.getOrElse(contributor.siret.get))
                                Some(id)
                            case None => None
                        }
                    }
        }
    }

    private def updateOperation(analysis: Seq[Analysis], operationId: Double, qualitometerId: Double) = {
        val status = analysis.groupBy(_.status)
        status.size match {
            case 1 => status.head._1 match {
                case Some(s) => this.operationDao.update("statut", s.toDouble, operationId, qualitometerId)
                    logUtil.info("Update status of operation " + operationId)
                case None => logUtil.info("Status not updated for operation " + operationId)
            }
            case _ => logUtil.info("Status not updated for operation " + operationId)
        }

        // Qualification follows the same unanimity rule as status, but it is checked and written
        // on its own, so one of the two can be updated while the other is not.
        val qualification = analysis.groupBy(_.qualification)
        qualification.size match {
            case 1 => qualification.head._1 match {
                case Some(q) => this.operationDao.update("qualification", q.toDouble, operationId, qualitometerId)
                    logUtil.info("Update qualification of operation " + operationId)
                case None => logUtil.info("Qualification not updated for operation " + operationId)
            }
            case _ => logUtil.info("Qualification not updated for operation " + operationId)
        }
    }

    /**
     * Derives the sample's main lab, location, difficulty, fraction and method fraction codes from
     * its analyses. Each one is written only when the analyses agree on a single defined value.
     */
    private def updateSample(analysis: Seq[Analysis], sampleId: Double, qualitometerId: Double) = {
        // The lab code is written as a string, unlike the other sample fields, which
        // updateSampleFunction converts to numbers.
        val labo = analysis.groupBy(_.labo)
        labo.size match {
            case 1 => labo.head._1 match {
                case Some(s) => this.sampleDao.update("codelaboprincipal", s, sampleId, qualitometerId)
                    logUtil.info("Update codelaboprincipal for sample " + sampleId)
                case None => logUtil.info("Codelaboprincipal not updated for sample " + sampleId)
            }
            case _ => logUtil.info("codelaboprincipal not updated for sample " + sampleId)
        }

        val location = analysis.groupBy(_.location)
        // The location groups are passed unfiltered, so analyses with Some("1") and others with
        // None form two groups, and the field stays unchanged.
        updateSampleFunction(location, sampleId, qualitometerId, "codelieuprincipal")

        // Analyses without a trouble code are dropped before grouping, so None, Some("4") still
        // counts as unanimous and writes 4. Location and fraction are not filtered, so any missing
        // value there blocks their update.
        val difficulty = analysis.groupBy(_.trouble).filter(_._1.isDefined)
        updateSampleFunction(difficulty, sampleId, qualitometerId, "codedifficulteprincipal")

        val fraction = analysis.groupBy(_.fraction)
        updateSampleFunction(fraction, sampleId, qualitometerId, "codefractionprincipal")

        // Same rule as trouble: blank method fractions do not block a single defined value.
        val methodFraction = analysis.groupBy(_.methodFraction).filter(_._1.isDefined)
        updateSampleFunction(methodFraction, sampleId, qualitometerId, "codemethodefractionprincipal")
    }

    private def updateSampleFunction(group: Map[Option[String], Seq[Analysis]],
                                     sampleId: Double, qualitometerId: Double, key: String) = {
        group.size match {
            case 1 => group.head._1 match {
                case Some(s) => this.sampleDao.update(key, s.toDouble, sampleId, qualitometerId)
                    logUtil.info("Update " + key + " for sample " + sampleId)
                case None => logUtil.info(key + " not updated for sample " + sampleId)
            }
            case _ => logUtil.info(key + " not updated for sample " + sampleId)
        }
    }
}
