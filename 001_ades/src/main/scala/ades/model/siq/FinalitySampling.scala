/*
 * Links one sample of a qualitometer to one finality code.
 */
package ades.model.siq

case class FinalitySampling(sampleId: Double, finality: String, qualitometerId: Double)
