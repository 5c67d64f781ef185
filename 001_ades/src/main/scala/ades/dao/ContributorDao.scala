package ades.dao

import javax.inject.Inject

import ades.model.Contributor
import anorm.SqlParser.scalar
import anorm._
import play.api.db.Database

class ContributorDao @Inject()(database: Database) {

  /**
   * Id of the contributor found by its sandre code, else by its siret; otherwise it is inserted
   * with the next id (max + 1).
   */
  def getOrInsert(contributor: Contributor): Option[Double] = database.withConnection { implicit c =>
    contributor.sandre.flatMap(sandre =>
      SQL"select codeintervenant from intervenants where codesandre=$sandre limit 1".as(scalar[Double].singleOpt))
      .orElse(contributor.siret.flatMap(siret =>
        SQL"select codeintervenant from intervenants where siret=$siret limit 1".as(scalar[Double].singleOpt)))
      .orElse(SQL"""insert into intervenants (codeintervenant, codesandre, siret, nom)
                    select coalesce(max(codeintervenant), 0) + 1, ${contributor.sandre}, ${contributor.siret},
                    ${contributor.name} from intervenants
                    returning codeintervenant""".as(scalar[Double].singleOpt))
  }
}
