/*
 * Writes one FinalitySampling as a row of prelevements_finalites, using a connection borrowed from
 * the injected Play Database for that single statement.
 */
package ades.dao.siq

import javax.inject.Inject

import ades.model.siq.FinalitySampling
import anorm.NamedParameter.string
import anorm.sqlToSimple
import play.api.db.Database
import utils.AbstractDao

class AnormFinalitySamplingDao @Inject()(database: Database) extends FinalitySamplingDao {

  override def insert(finalitySampling: FinalitySampling): Unit = {
    database.withConnection { implicit c =>
      // The three named parameters bound in on repeat the listed column names, so renaming a
      // column means changing both places.
      AbstractDao.insert("prelevements_finalites", List("numprelevement", "codefinalite", "codequalitometre"))
        .on(
          string ("numprelevement", finalitySampling.sampleId),
          string ("codefinalite", finalitySampling.finality),
          string ("codequalitometre", finalitySampling.qualitometerId)
        ).execute()
    }
  }
}
