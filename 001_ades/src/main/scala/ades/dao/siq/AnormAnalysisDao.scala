/*
 * Stores a station's water-analysis records in a per-station table named analyses_<code>, creating
 * that table on first use. insert skips empty input, ensures the table exists, then, in one
 * connection, reads the highest numanalyse, numbers the records consecutively after it and sends
 * them as a single batch. It returns the assigned numbers in input order. tableName checks the
 * station code before it is spliced into SQL text, and getNamedParameter turns each Analysis into
 * parameters whose names match the insert column list.
 */
package ades.dao.siq

import java.util.Date
import javax.inject.Inject

import ades.model.siq.Analysis
import anorm._
import play.api.db.Database
import utils.AbstractDao

import scala.collection.mutable.ListBuffer

/**
 * Each public call opens its own connection through the injected Database, so the table check and
 * the insert run on separate connections.
 */
class AnormAnalysisDao @Inject()(database: Database) extends AnalysisDao {

  /***
    * Insere toutes les donnees d'analyses dans la table analyses.
    *
    * @param code code station
    * @param analysisSeq donnees d'analyses
    * @return liste avec les identifiants de la table analyse.
    */
  override def insert(code: String, analysisSeq: Seq[Analysis]): Seq[Double] = {

    //Verifie la liste avec les donnees d'analyse n'est pas vide
    if (analysisSeq.isEmpty) {
      // Empty input returns an empty result without touching the database, so no table is created
      // for a station that has no analyses.
      Seq()
    } else {
      // The table must exist before the max(numanalyse) query below runs, otherwise that query
      // would fail.
      createTableIfNotPresent(code)

      //Comminucation avec la base code station
      database.withConnection {
        implicit c =>
          val table = tableName(code)
          val listAnalysisId = ListBuffer.empty[Double]
          // Ids are computed here rather than by the database: coalesce turns the max of an empty
          // table into 0, so the first id is 1; with a current max of 41 and three analyses the
          // ids are 42, 43 and 44.
          var idAnalysis = SQL(s"select coalesce(max(numanalyse),0) from $table").as(SqlParser.double("coalesce").single) + 1
          // The head's id is recorded before the batch is built; the ids of the tail are appended
          // inside the map below.
          listAnalysisId += idAnalysis

          // Insertion des donnees
          val batchInsert = BatchSql(
            AbstractDao.getStringInsert(table,
              List("numanalyse", "numprelevement", "codequalitometre", "dateanalyse", "heureanalyse", "codeproducteur", "codelabo",
                "accreditation", "resultat", "codeparametre", "codeunite", "coderemarque", "codelieu", "codedifficulte", "codequalification",
                "codemethode", "codefraction", "codemethodefraction", "codesupport", "statutmesure", "commentaireanalyse",
                "commentaireresultat", "numechantillon", "incertitudeanalytique", "codesolvant", "resultatref", "limitequantification",
                "limitedetection", "seuilsaturation")), getNamedParameter(analysisSeq.head, idAnalysis),
            analysisSeq.tail.map(analysis => {
              // Each tail element increments idAnalysis before its parameters are built, so the
              // second analysis gets the head's id plus one, and so on.
              idAnalysis += 1
              listAnalysisId += idAnalysis
              getNamedParameter(analysis, idAnalysis)
            }): _*
          )

          // Execution de l'insertion
          batchInsert.execute()

          //Retourne la liste avec les identifiants de la table analyse.
          listAnalysisId
      }
    }
  }

  /**
    * Retourne le nom de la table d'analyses d'une station.
    *
    * @param code code station
    * @return nom de la table
    */
  private def tableName(code: String): String = {
    // The code is interpolated directly into SQL, so only letters, digits, underscore and dollar
    // are allowed; null or any other character makes require throw IllegalArgumentException, e.g.
    // "06123" gives analyses_06123.
    require(code != null && code.matches("[\\p{L}\\p{N}_$]+"), s"Code station invalide : $code")
    s"analyses_$code"
  }

  /**
    * Retourne la liste des parametres avec les donnees d'analyses.
    *
    * @param analysis
    * @param idAnalysis
    * @return
    */
  private def getNamedParameter(analysis: Analysis, idAnalysis: Double): Seq[NamedParameter] = {
    // Optional dates are converted to java.util.Date for binding; None is bound as SQL null.
    val analysisDate: Option[Date] = analysis.analysisDate.map(_.toDate)
    val analysisHour: Option[Date] = analysis.analysisHour.map(_.toDate)
    // These names must match the column list in insert; table columns not listed here, such as
    // referenceproducteur or numlabo, are left null.
    Seq(
      "numanalyse" -> idAnalysis,
      "numprelevement" -> analysis.prelevementId,
      "codequalitometre" -> analysis.qualitometerId,
      "dateanalyse" -> analysisDate,
      "heureanalyse" -> analysisHour,
      "codeproducteur" -> analysis.producer,
      "codelabo" -> analysis.labo,
      "accreditation" -> analysis.accreditation,
      "resultat" -> analysis.result,
      "codeparametre" -> analysis.parameter,
      "codeunite" -> analysis.unit,
      "coderemarque" -> analysis.remark,
      "codelieu" -> analysis.location,
      "codedifficulte" -> analysis.trouble,
      "codequalification" -> analysis.qualification,
      "codemethode" -> analysis.method,
      "codefraction" -> analysis.fraction,
      "codemethodefraction" -> analysis.methodFraction,
      "codesupport" -> analysis.support,
      "statutmesure" -> analysis.status,
      "commentaireanalyse" -> analysis.analysisComment,
      "commentaireresultat" -> analysis.resultComment,
      "numechantillon" -> analysis.specimen,
      "incertitudeanalytique" -> analysis.uncertainty,
      "codesolvant" -> analysis.solvent,
      "resultatref" -> analysis.refResult,
      "limitequantification" -> analysis.quantitationLimit,
      "limitedetection" -> analysis.detectionLimit,
      "seuilsaturation" -> analysis.saturationThreshold
    )
  }

  /***
    * Creer la table si existe pas.
    *
    * @param code code station
    */
  override protected def createTableIfNotPresent(code: String): Unit = database.withConnection {
    implicit c => {
      val table = tableName(code)
      //Verifie que la table existe
      import scala.util.Try
      // Any exception from the probe query is treated as a missing table and leads to the CREATE
      // branch; a successful probe does nothing.
      Try(SQL(s"select * from $table").execute()).toOption match {
        case Some(_) =>
        case _ =>
          // numanalyse is declared real, which is why ids are handled as Double throughout this
          // class.
          SQL("CREATE TABLE " + table + "(" +
            "  numanalyse real," +
            "  numprelevement real," +
            "codequalitometre real, " +
            " dateanalyse timestamp without time zone," +
            "  heureanalyse timestamp without time zone," +
            "  codeproducteur real," +
            "  referenceproducteur character varying(100)," +
            "  codelabo real," +
            "  numlabo character varying(20)," +
            "  referencelabo character varying(100)," +
            "  accreditation character varying(1)," +
            "  resultat real," +
            "  codeparametre character varying(5)," +
            "  codeunite character varying(5)," +
            "  coderemarque character varying(2)," +
            "  codelieu character varying(1)," +
            "  codedifficulte character varying(1)," +
            "  codequalification character varying(1)," +
            "  codemethode character varying(5)," +
            "  codefraction character varying(5)," +
            "  codemethodefraction character varying(5)," +
            "  codesupport character varying(5)," +
            "  statutmesure character varying(1)," +
            "  commentaireanalyse text," +
            "  commentaireresultat text," +
            "  numechantillon integer," +
            "  incertitudeanalytique real," +
            "  codesolvant character varying(5)," +
            "  methodeextraction character varying(5)," +
            "  rendementextraction real," +
            "  volumefiltre real," +
            "  coderesponsable integer," +
            "  resultatref real," +
            "  limitequantification real," +
            "  limitedetection real," +
            "seuilsaturation real," +
            "  numoperation character varying(5)," +
            "  numdossier character varying(5)," +
            "  profdebut real," +
            "  proffin real" +
            ")").execute()
      }
    }
  }
}
